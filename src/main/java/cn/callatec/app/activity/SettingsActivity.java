/*
 * A settings screen that sends taps on its rows to other settings activities, checks the app
 * version against a server, keeps the open-status switch locally and posts it to the server, and
 * logs the user out. onCreate wires every row to onClick and starts a worker thread. That thread
 * fills the version label through versionUI and posts newVersionDot when the server version
 * differs from the installed versionName. The switch listener only writes the openStatus
 * preference; the value reaches the server when the user leaves through the back key or the
 * open-menu row. Worker threads show toasts by preparing their own Looper.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.DataCleanManager;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.MySwitchButton;

import java.io.File;

import org.json.JSONObject;

public class SettingsActivity extends Activity implements View.OnClickListener {

	private MySwitchButton switchbutton;

	private LinearLayout resetPwd; // 修改密码
	private LinearLayout feedback; // 意见反馈
	private LinearLayout version; // 版本
	private LinearLayout about; // 关于我们
	private LinearLayout msgnoti; // 消息通知设置

	private LinearLayout loginout; // 登出
	private LinearLayout share; // 分享

	private TextView setVersion;
	private LinearLayout setopenmenu;

	private LinearLayout bindEmail; // 绑定保存邮箱

	/**
	 * Defaults to 1, so the switch shows ON unless onCreate reads a stored openStatus of 0.
	 */
	private int state = 1;

	/**
	 * Created in onCreate on the main thread, so runnables that worker threads post to it run on
	 * the main thread.
	 */
	private Handler handler;

	private ImageView NewVer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		CheckHttpUtil.checkhttp(this);

		handler = new Handler();
		// 是否有新版本的小点点
		NewVer = (ImageView) findViewById(R.id.version_new);
		final String url = "http://api.example:9000/system/version/android";
		new Thread() {
			public void run() {
				// versionUI is posted before the request, so the installed version label is filled
				// even when the request fails or returns null.
				handler.post(versionUI);
				HttpClientUtil httpclient = new HttpClientUtil();
				String res = httpclient.executePost(url, null);
				if (res != null) {
					try {
						JSONObject jsonObject = new JSONObject(res);

						// bizCode 2000 counts as success. The check is plain string equality, so
						// any difference shows the red dot, not only a newer server version;
						// installed "1.2" against server "1.2.0" counts as different.
						if (jsonObject.getString("bizCode").equals("2000")) {
							/**
							 * 和本地版本进行比较，如果有新版本再改为小点点
							 */
							if (!getVersionName().equals(
									jsonObject.getString("version"))) {
								handler.post(newVersionDot);
							}
						}

						if (jsonObject.getString("bizCode").equals("3000")) {
							// Toast needs a Looper on the calling thread. prepare creates one for
							// this worker, and quitting before loop makes loop return at once so
							// the thread can end.
							Looper.prepare();
							Toast.makeText(getApplicationContext(), "版本检测异常",
									Toast.LENGTH_LONG).show();
							Looper.myLooper().quit();
							Looper.loop();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

		resetPwd = (LinearLayout) findViewById(R.id.ll_reset_pwd);
		resetPwd.setOnClickListener(this);

		// 消息通知设置
		msgnoti = (LinearLayout) findViewById(R.id.ll_message_noti);
		msgnoti.setOnClickListener(this);

		// 打开菜单设置
		setopenmenu = (LinearLayout) findViewById(R.id.setting_open_menu);
		setopenmenu.setOnClickListener(this);

		// ll_invite_friends邀请好友
		share = (LinearLayout) findViewById(R.id.ll_invite_friends);
		share.setOnClickListener(this);

		feedback = (LinearLayout) findViewById(R.id.ll_feedback);
		feedback.setOnClickListener(this);

		version = (LinearLayout) findViewById(R.id.ll_version);
		version.setOnClickListener(this);
		setVersion = (TextView) findViewById(R.id.tv_setVersion);

		about = (LinearLayout) findViewById(R.id.ll_about);
		about.setOnClickListener(this);

		// 绑定保存邮箱
		bindEmail = (LinearLayout) findViewById(R.id.ll_bind_save_email);
		bindEmail.setOnClickListener(this);

		// 登出
		loginout = (LinearLayout) findViewById(R.id.ll_login_out);
		loginout.setOnClickListener(this);

		SharedPreferences btstate = getSharedPreferences("openStatus", MODE_PRIVATE);
		// A missing preference reads as 0. Trace: a stored 1 leaves state at 1 and the switch ON;
		// a stored 0 or no value sets state to 0 and the switch OFF.
		int bts = btstate.getInt("openStatus", 0);
		if (bts == 0) {
			// 未开启
			state = btstate.getInt("openStatus", 0);
		}
		switchbutton = (MySwitchButton) findViewById(R.id.switchbutton);
		switchbutton.setOnStatusChangeListener(new MyOnStatusChangeListener());

		if (state == 0) {
			switchbutton.setStatus(MySwitchButton.STATUS.OFF);
		} else {
			switchbutton.setStatus(MySwitchButton.STATUS.ON);
		}

	}

	// 获取当前版本信息
	private String getVersionName() throws Exception {
		// Reads the versionName of this app's own package. It throws if PackageManager cannot find
		// the package, and every caller catches that.
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	// 按下返回键，保存状态
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the back key, the stored switch state is posted to the server on a worker thread, and
		// the screen finishes at once without waiting for the response.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpClientUtil httpclient = new HttpClientUtil();
					JSONObject jsonobj = new JSONObject();

					String url = "http://api.example:9000/user/superMember/openStatus";
					SharedPreferences no = getSharedPreferences("memberNo", MODE_PRIVATE);
					// A missing memberNo is sent as 0. The status is the openStatus preference
					// last written by the switch listener, or 0 if it was never set.
					Integer memberno = no.getInt("memberNo", 0);

					SharedPreferences btStatus = getSharedPreferences(
							"openStatus", MODE_PRIVATE);
					Integer btstatus = btStatus.getInt("openStatus", 0);

					try {
						jsonobj.put("memberNo", memberno);
						jsonobj.put("status", btstatus);

					} catch (Exception e2) {

						e2.printStackTrace();
					}
					String res = httpclient.executePost(url, jsonobj.toString());
					try {
						// Only a non-empty response is parsed. bizCode 2000 needs no action, and
						// 3000 shows a save-failure toast.
						if (!res.equals("")) {

							JSONObject jsonObject = new JSONObject(res);
							if (jsonObject.getString("bizCode").equals("2000")) {

							}
							if (jsonObject.getString("bizCode").equals("3000")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(), "保存信息失败",
										Toast.LENGTH_SHORT).show();
								Looper.myLooper().quit();
								Looper.loop();
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}).start();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Each row id either opens a sub-screen or starts a worker thread; ids without a case are
		// ignored.
		switch (v.getId()) {

		case R.id.ll_reset_pwd:
			Intent intent = new Intent(SettingsActivity.this,
					Setting_ResetpwdActivity.class);
			SettingsActivity.this.startActivity(intent);

			break;

		case R.id.ll_message_noti:
			Intent intent1 = new Intent(SettingsActivity.this,
					Setting_MsgnotifyActivity.class);
			SettingsActivity.this.startActivity(intent1);
			break;

		case R.id.ll_feedback:
			Intent intent4 = new Intent(SettingsActivity.this,
					SettingFeedbackActivity.class);
			SettingsActivity.this.startActivity(intent4);
			break;

		case R.id.ll_version:
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpClientUtil httpclient = new HttpClientUtil();
					String url = "http://api.example:9000/system/version/android";
					// Same endpoint as the check in onCreate, but here the result is reported with
					// toasts and may open a download page.
					String res = httpclient.executePost(url, null);

					try {
						if (res != null) {
							JSONObject jsonObject = new JSONObject(res);

							// The installed versionName is saved under "version" before bizCode is
							// checked, so it is stored whenever any non-null response arrives.
							SharedPreferences.Editor version = getSharedPreferences(
									"version", MODE_PRIVATE).edit();
							try {
								version.putString("version", getVersionName());
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							version.commit();

							if (jsonObject.getString("bizCode").equals("2000")) {

								Looper.prepare();
								// Equal strings mean the app is up to date. Otherwise the server's
								// version is shown in a toast and the download link is opened with
								// ACTION_VIEW.
								if (getVersionName().equals(
										jsonObject.getString("version"))) {
									/**
									 * 已经是最新版本
									 */
									Toast.makeText(getApplicationContext(),
											"当前已经是最新版本", Toast.LENGTH_SHORT).show();
								} else {
									/**
									 * 请更新
									 */
									Toast.makeText(
											getApplicationContext(),
											"最新版本为:"
													+ jsonObject
															.getString("version"),
											Toast.LENGTH_SHORT).show();

									Uri uri = Uri
											.parse("http://download.example/download/app/app_beta.apk");
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);

									startActivity(intent);
								}

								Looper.myLooper().quit();
								Looper.loop();

							}
							// bizCode 3000 is reported with a login-error toast rather than a
							// version message.
							if (jsonObject.getString("bizCode").equals("3000")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(), "登陆异常",
										Toast.LENGTH_LONG).show();
								Looper.myLooper().quit();
								Looper.loop();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			break;

		case R.id.ll_about:

			Intent intent5 = new Intent(SettingsActivity.this,
					Setting_AboutActivity.class);
			SettingsActivity.this.startActivity(intent5);

			break;
		// ll_invite_friends
		case R.id.ll_invite_friends:

			Intent intent3 = new Intent(SettingsActivity.this,
					Setting_ShareActivity.class);
			SettingsActivity.this.startActivity(intent3);

			break;

		case R.id.ll_bind_save_email:

			Intent intent6 = new Intent(SettingsActivity.this,
					SettingBindSaveEmailActivity.class);
			SettingsActivity.this.startActivity(intent6);

			break;
		// 登出按钮
		case R.id.ll_login_out:

			new Thread() {

				public void run() {
					// Clears shared preferences through DataCleanManager and opens LoginActivity
					// with a right-to-left slide. It then finishes this screen and the activity
					// held in MainActivity.main, so back does not return to them.
					DataCleanManager.cleanSharedPreference(getApplication());
					Intent logout = new Intent(SettingsActivity.this,
							LoginActivity.class);
					SettingsActivity.this.startActivity(logout);
					SettingsActivity.this.overridePendingTransition(
							R.anim.new_dync_in_from_right,
							R.anim.new_dync_out_to_left);

					SettingsActivity.this.finish();
					MainActivity.main.finish();

				}
			}.start();
			break;
		// 打开菜单
		case R.id.setting_open_menu:
			// The same save as the back key posts memberNo and openStatus, and finish then closes
			// the screen without waiting for the reply.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpClientUtil httpclient = new HttpClientUtil();
					JSONObject jsonobj = new JSONObject();

					String url = "http://api.example:9000/user/superMember/openStatus";
					SharedPreferences no = getSharedPreferences("memberNo", MODE_PRIVATE);
					Integer memberno = no.getInt("memberNo", 0);

					SharedPreferences btStatus = getSharedPreferences(
							"openStatus", MODE_PRIVATE);
					Integer btstatus = btStatus.getInt("openStatus", 0);

					try {
						jsonobj.put("memberNo", memberno);
						jsonobj.put("status", btstatus);

					} catch (Exception e2) {

						e2.printStackTrace();
					}
					String res = httpclient.executePost(url, jsonobj.toString());
					try {
						if (!res.equals("")) {

							JSONObject jsonObject = new JSONObject(res);
							if (jsonObject.getString("bizCode").equals("2000")) {

							}
							if (jsonObject.getString("bizCode").equals("3000")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(), "保存信息失败",
										Toast.LENGTH_SHORT).show();
								Looper.myLooper().quit();
								Looper.loop();
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}).start();
			finish();
			break;

		default:
			break;
		}
	}

	// 实现onStatusChange方法
	private class MyOnStatusChangeListener implements
			MySwitchButton.OnStatusChangeListener {

		@Override
		public void onChange(MySwitchButton.STATUS status) {
			// Only writes the openStatus preference, 1 for ON and 0 for OFF; the server sees it
			// only when the back key or the open-menu row posts it.
			switch (status) {
			case ON:

				SharedPreferences.Editor btFlag = getSharedPreferences(
						"openStatus", MODE_PRIVATE).edit();
				btFlag.putInt("openStatus", 1);
				btFlag.commit();

				break;
			case OFF:

				SharedPreferences.Editor btFlag1 = getSharedPreferences(
						"openStatus", MODE_PRIVATE).edit();
				btFlag1.putInt("openStatus", 0);
				btFlag1.commit();

				break;
			default:
				break;
			}
		}
	}

	/**
	 * 删除方法这里只会删除某个文件夹下的文件，如果传入的directory是个文件，将不做处理
	 */
	private static void deleteFilesByDirectory(File directory) {
		// Removes only the direct entries of a directory and leaves null, nonexistent paths and
		// plain files alone. File.delete does not remove a subdirectory that still has contents.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	/**
	 * Runs on the main thread via handler and shows the installed version; it leaves the label
	 * unchanged if getVersionName throws.
	 */
	Runnable versionUI = new Runnable() {

		@Override
		public void run() {
			try {
				setVersion.setText("版本号 V " + getVersionName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Posted only when the server reports success with a version that differs from the installed
	 * one; it swaps the indicator's background to the red dot.
	 */
	Runnable newVersionDot = new Runnable() {

		@Override
		public void run() {
			/**
			 * 显示小红点
			 */
			NewVer.setBackgroundResource(R.drawable.dot_red_2x);
		}
	};

}
