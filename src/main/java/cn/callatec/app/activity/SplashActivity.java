/*
 * Startup screen that decides where the app goes next. onCreate enables the push agent, runs the
 * network check, arms a ten-second timer and calls ifFirstLogin, which sends a first launch to
 * WelcomePageActivity and otherwise starts LoginTask on a background thread. LoginTask asks the
 * server for the current version and, when it equals the installed versionName, logs in again with
 * a stored openid or a stored phone and password. Each result becomes a delayed post of the splash
 * or login runnable on the shared handler, which opens MainActivity or LoginActivity and finishes
 * this screen. A version mismatch hands control to UpdateManager instead.
 */
package cn.callatec.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.callatec.app.R;
import cn.callatec.app.service.UpdateManager;
import cn.callatec.app.utils.Base64Util;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	/**
	 * Delay in milliseconds before the splash or login runnable fires, so the splash stays up for
	 * one more second after a result arrives.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 1000;

	/**
	 * Ten seconds; timeoutTest schedules its TimerTask this long after onCreate, whether or not
	 * the requests have finished.
	 */
	private static final int HTTP_CONNECT_TIMEOUT = 10 * 1000; // milliseconds

	private Bitmap bitmap;
	private LinearLayout backgroud;
	private UpdateManager mUpdateManager;
	private Context context;
	private PushAgent mPushAgent;
	/**
	 * Set only on a first launch, where it goes from 0 to 1 and is stored as the string "1" under
	 * the ifFirst key.
	 */
	public Integer IF_FIRST;
	/**
	 * Created in onCreate on the main thread, so runnables that LoginTask's worker thread posts
	 * here run on the UI thread.
	 */
	private Handler handler = null;
	/**
	 * Posted once a login succeeds; finishing the splash keeps the back button from returning to
	 * it.
	 */
	Runnable splash = new Runnable() {
		public void run() {
			Intent mainIntent = new Intent(SplashActivity.this,
					MainActivity.class);
			SplashActivity.this.overridePendingTransition(
					R.anim.new_dync_in_from_right,
					R.anim.new_dync_out_to_left);
			SplashActivity.this.startActivity(mainIntent);
			SplashActivity.this.finish();
		}
	};
	/**
	 * Posted for every outcome that needs a manual sign-in: missing credentials, a rejected login,
	 * no reply, or an exception.
	 */
	Runnable login = new Runnable() {
		public void run() {
			Intent mainIntent = new Intent(SplashActivity.this,
					LoginActivity.class);
			SplashActivity.this.overridePendingTransition(
					R.anim.new_dync_in_from_right,
					R.anim.new_dync_out_to_left);
			SplashActivity.this.startActivity(mainIntent);
			SplashActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_splash);
		context = this;
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();
		UmengRegistrar.getRegistrationId(context);
		backgroud = (LinearLayout) findViewById(R.id.splash_background);
		CheckHttpUtil.checkhttp(SplashActivity.this);
		// The handler has to exist before ifFirstLogin runs, because LoginTask's thread posts to
		// it.
		handler = new Handler();
		// The timer starts before any request is sent.
		timeoutTest();
		ifFirstLogin();
	}

	/**
	 * Does the whole startup check on a new thread because every HTTP post blocks. Each branch
	 * ends by posting splash or login, by starting an activity directly, or by handing over to
	 * UpdateManager. Example: versions match, an openid is stored, and the WeChat login replies
	 * 3000, so login runs after 1000 ms.
	 */
	private void LoginTask() {
		new Thread() {
			@SuppressLint("CommitPrefEdits")
			public void run() {
				HttpClientUtil httpclient = new HttpClientUtil();
				String url = "http://app-server.example:9000/system/version/android";
				// The version request has a null body; a null result means no reply and falls
				// through to the login runnable.
				String res = httpclient.executePost(url, null);
				try {
					if (res != null) {
						JSONObject jsonObject = new JSONObject(res);
						// 2000 means the version check succeeded and 3000 is handled further down;
						// any other code leads to no navigation from this thread.
						if (jsonObject.getString("bizCode").equals("2000")) {
							// Prepares a Looper so the Toast calls below can run on this worker
							// thread.
							Looper.prepare();
							// A null versionName makes the thread return without posting anything.
							if (getVersionName() == null) {
								return;
							} else {
								// Exact string match with the installed versionName; any
								// difference, older or newer, goes to UpdateManager.
								if (jsonObject.getString("version").toString()
										.equals(getVersionName())) {
									SharedPreferences loginPhone1 = getSharedPreferences(
											"phone", MODE_PRIVATE);
									SharedPreferences openid = getSharedPreferences(
											"openid", MODE_PRIVATE);
									String openId = openid.getString("openid",
											null);
									// A stored openid is tried first; phone and password are used
									// only when no openid is stored.
									if (openId != null) {
										HttpClientUtil httpclient1 = new HttpClientUtil();
										JSONObject jsonobj11 = new JSONObject();
										String url1 = "http://app-server.example:9000/user/weixin/login";
										try {
											jsonobj11.put("openId", openId);
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
										String res1 = httpclient1.executePost(
												url1, jsonobj11.toString());
										if (res1 != null) {
											try {
												JSONObject jsonObject1 = new JSONObject(
														res1);
												// 2000 opens MainActivity, while 3000 and 4000 open
												// the login screen; any other code posts nothing.
												if (jsonObject1
														.getString("bizCode")
														.equals("2000")) {
													handler.postDelayed(splash,
															SPLASH_DISPLAY_LENGTH);
												}
												if (jsonObject1
														.getString("bizCode")
														.equals("3000")) {
													handler.postDelayed(login, SPLASH_DISPLAY_LENGTH);
												}
												if (jsonObject1
														.getString("bizCode")
														.equals("4000")) {
													handler.postDelayed(login, SPLASH_DISPLAY_LENGTH);
												}

											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									} else {
										SharedPreferences loginpwd1 = getSharedPreferences(
												"pwd", MODE_PRIVATE);
										// The pwd and phone preferences must both hold a value;
										// otherwise the login screen is posted.
										if (loginpwd1.getString("pwd", null) != null&&loginPhone1.getString("phone", null)!=null) {
											SharedPreferences loginPhone = getSharedPreferences(
													"phone", MODE_PRIVATE);
											SharedPreferences loginpwd = getSharedPreferences(
													"pwd", MODE_PRIVATE);
											String logpwd = loginpwd
													.getString("pwd", null);
											String logphone = loginPhone
													.getString("phone", null);
											HttpClientUtil httpclient1 = new HttpClientUtil();
											JSONObject jsonobj = new JSONObject();
											String url1 = "http://app-server.example:9000/user/infobyphone";
											// The stored password is passed through
											// Base64Util.getEncryptString before it is sent with
											// the phone.
											String pwd = new Base64Util()
													.getEncryptString(logpwd
															.toString());
											try {
												jsonobj.put("phone",
														logphone.toString());
												jsonobj.put("pwd",
														pwd.toString());
											} catch (JSONException e) {
												e.printStackTrace();
											}
											String res1 = httpclient1
													.executePost(url1, jsonobj
															.toString());
											if (res1 != null) {
												try {
													JSONObject jsonObject1 = new JSONObject(
															res1);
													// Reply codes: 2000 opens MainActivity; 4000, 4001
													// and 4002 show a toast and post login; 3000 starts
													// LoginActivity at once without the one-second
													// delay.
													if (jsonObject1.getString(
															"bizCode").equals(
															"2000")) {
														handler.postDelayed(
																splash,
																SPLASH_DISPLAY_LENGTH);
													}
													// this thread already has a Looper prepared above
													if (jsonObject1.getString(
															"bizCode").equals(
															"4000")) {
														Toast.makeText(
																getApplicationContext(),
																"用户不存在", Toast.LENGTH_LONG)
																.show();
														handler.postDelayed(login, SPLASH_DISPLAY_LENGTH);
														Looper.myLooper().quit();
														Looper.loop();
													}
													if (jsonObject1.getString(
															"bizCode").equals(
															"4001")) {
														Toast.makeText(
																getApplicationContext(),
																"密码错误", Toast.LENGTH_LONG)
																.show();
														handler.postDelayed(login, SPLASH_DISPLAY_LENGTH);
														Looper.myLooper().quit();
														Looper.loop();
													}
													if (jsonObject1.getString(
															"bizCode").equals(
															"4002")) {
														Toast.makeText(
																getApplicationContext(),
																"用户未激活", Toast.LENGTH_LONG)
																.show();
														handler.postDelayed(login, SPLASH_DISPLAY_LENGTH);
														Looper.myLooper().quit();
														Looper.loop();
													}
													if (jsonObject1.getString(
															"bizCode").equals(
															"3000")) {
														Intent intent = new Intent(
																SplashActivity.this,
																LoginActivity.class);
														startActivity(intent);
														SplashActivity.this
																.finish();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} else {
											handler.postDelayed(login,
													SPLASH_DISPLAY_LENGTH);
										}
									}
								} else {
									// No login is tried on a version mismatch; UpdateManager is
									// built on this worker thread, which already has a Looper.
									mUpdateManager = new UpdateManager(
											SplashActivity.this);
									mUpdateManager.checkUpdateInfo();
								}
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
						// A 3000 on the version check shows a toast and sends the user to login.
						if (jsonObject.getString("bizCode").equals("3000")) {
							Looper.prepare();
							Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_LONG)
									.show();
							handler.postDelayed(login, SPLASH_DISPLAY_LENGTH);
							Looper.myLooper().quit();
							Looper.loop();
						}
					} else {
						// No reply to the version check.
						handler.postDelayed(login, SPLASH_DISPLAY_LENGTH);
					}
				} catch (Exception e) {
					// Any exception, such as a missing bizCode key or a reply that is not JSON,
					// sends the user to login.
					e.printStackTrace();
					handler.postDelayed(login, SPLASH_DISPLAY_LENGTH);
				}
			}
		}.start();
	}

	/**
	 * Shows a short timeout toast for a message whose what is 1; other values are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler timeout = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "访问超时", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	/**
	 * Runs once, HTTP_CONNECT_TIMEOUT after it is called, and sends a what=1 message to handler;
	 * the Timer is not cancelled when a login finishes.
	 */
	private void timeoutTest() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msgMessage = new Message();
				msgMessage.what = 1;
				handler.sendMessage(msgMessage);
			}
		}, HTTP_CONNECT_TIMEOUT);
	}

	/**
	 * Any PackageManager failure is thrown to LoginTask's catch, which posts login.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	/**
	 * An absent ifFirst value means first launch: it stores "1" and opens WelcomePageActivity; any
	 * stored value starts LoginTask. commit writes synchronously, so the flag is saved before this
	 * activity finishes.
	 */
	@SuppressLint("CommitPrefEdits")
	public void ifFirstLogin() {
		SharedPreferences ifFirstState = getSharedPreferences("ifFirst", MODE_PRIVATE);
		String ifFirst = ifFirstState.getString("ifFirst", null);
		if (ifFirst == null) {
			IF_FIRST = 0;
			IF_FIRST = IF_FIRST + 1;
			SharedPreferences ifFirst_preferences = getSharedPreferences(
					"ifFirst", MODE_PRIVATE);
			SharedPreferences.Editor ifFirst_edit = ifFirst_preferences.edit();
			ifFirst_edit.putString("ifFirst", IF_FIRST.toString());
			ifFirst_edit.commit();
			Intent intent = new Intent(SplashActivity.this,
					WelcomePageActivity.class);
			SplashActivity.this.overridePendingTransition(
					R.anim.new_dync_in_from_right,
					R.anim.new_dync_out_to_left);
			SplashActivity.this.startActivity(intent);
			SplashActivity.this.finish();
		} else {
			LoginTask();
		}
	}
}
