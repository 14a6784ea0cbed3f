/*
 * Screen for a returning user whose login name arrives as an Intent extra: it shows the cached
 * photo and nickname, and on submit sends the name and encoded password to the login endpoint on a
 * worker thread. A success reply is spread over several SharedPreferences files, the main screen
 * is started, and the chat SDK login then runs with the chat credentials from that reply. When
 * that login succeeds, it loads conversations and stores contacts and groups in memory and the
 * local database. The other buttons either clear the stored credentials and return to the account
 * login screen, or open the password change screen with the login name.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.activity.job.DemoApplication;
import cn.callatec.app.activity.job.db.UserDao;
import cn.callatec.app.activity.job.domain.User;
import cn.callatec.app.utils.AlertProgress;
import cn.callatec.app.utils.Base64Util;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.PeopleImageLoader;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginForgetpwdActivity extends Activity implements OnClickListener {
	
	private SlideMenu mMenu;
	private LinearLayout loginbg;
	private TextView user_nickname;
	private ImageView userPhoto;
	private EditText loginPwd;
	/** 更改账户 */
	private LinearLayout changingAccount;
	private LinearLayout forgetPwd;
	private LinearLayout login;
	private String loginName;
	
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run there and may touch
	 * views.
	 */
	private Handler handler = null;
	private Bitmap content = null;
	private Bitmap bitmap;
	String photourl;
	
	public static final int REQUEST_CODE_SETNICK = 1;
	/**
	 * Set just before the chat login; onSuccess does nothing unless it is true.
	 */
	private boolean progressShow;

	// 用户名
	private String currentUsername;

	// 密码
	private String currentPassword;

	private AlertProgress progressbar;
	PeopleImageLoader imageLoader;// 图片下载类

	/* 网络图片下载显示 */
	Runnable runableUserPhoto = new Runnable() {
		@Override
		public void run() {
			/** 下载网络图片并显示 */
			imageLoader.DisplayImage(photourl, userPhoto);
			// Runs on the main thread through handler, after the worker thread in onCreate has set
			// photourl, which is null if no URL was stored. A missing nickname key yields the
			// empty default.
			SharedPreferences prelogin = getSharedPreferences("nickname", Context.MODE_PRIVATE);
			String NickName = prelogin.getString("nickname", "");
			if (NickName != null) {
				user_nickname.setText(NickName);
			} else {
				user_nickname.setText("");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏虚拟键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_login_forgetpwd);
		// 检查网络是否通畅
		CheckHttpUtil.checkhttp(LoginForgetpwdActivity.this);
		
		// Progress dialog placed at offset 0,0; shown when login starts and dismissed once the
		// server reply arrives.
		progressbar = new AlertProgress(LoginForgetpwdActivity.this,
				R.style.dialog);
		Window win = progressbar.getWindow();
		LayoutParams params = new LayoutParams();

		params.x = 0;// 设置x坐标
		params.y = 0;// 设置y坐标

		win.setAttributes(params);
		progressbar.setCanceledOnTouchOutside(true);

		// Sent with the login request and passed on as the phone extra to the password screen. If
		// the extra is absent, the toString call in the request thread throws inside its try, so
		// the request goes out without loginName.
		loginName = getIntent().getStringExtra("loginName");

		imageLoader = new PeopleImageLoader(LoginForgetpwdActivity.this);
		
		loginbg = (LinearLayout) findViewById(R.id.login_bg);
		user_nickname = (TextView) findViewById(R.id.tv_mem_no_or_mem_nick);
		userPhoto = (ImageView) findViewById(R.id.clientimg);
		changingAccount = (LinearLayout) findViewById(R.id.changingAccount);
		forgetPwd = (LinearLayout) findViewById(R.id.ll_forget_pwd);
		loginPwd = (EditText) findViewById(R.id.login_passwords);
		login = (LinearLayout) findViewById(R.id.login_fgtpwd);

		changingAccount.setOnClickListener(this);
		login.setOnClickListener(this);
		forgetPwd.setOnClickListener(this);

		// The photo URL is read off the main thread, and the result goes back through handler so
		// runableUserPhoto can update the views.
		handler = new Handler();
		// 线程读取头像地址
		new Thread() {
			@Override
			public void run() {
				SharedPreferences prelogin = getSharedPreferences("Per_photoUrl",
						Context.MODE_PRIVATE);
				photourl = prelogin.getString("Per_photoUrl", null);
				/* 任务引用传递到handler请求队列里 */
				handler.post(runableUserPhoto);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 更改账户
		case R.id.changingAccount:
			// Switching account wipes the stored password and member number so the account login
			// screen starts empty, then this screen finishes.
			SharedPreferences loginpwd1 = getSharedPreferences("pwd", Context.MODE_PRIVATE);
			Editor e1 = loginpwd1.edit();
			e1.clear();
			e1.commit();
			SharedPreferences memberNo = getSharedPreferences("memberNo", Context.MODE_PRIVATE);
			Editor e2 = memberNo.edit();
			e2.clear();
			e2.commit();
			Intent intent = new Intent(LoginForgetpwdActivity.this,
					LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.new_dync_in_from_right,
					R.anim.new_dync_out_to_left);
			finish();
			break;
		// 登陆
		case R.id.login_fgtpwd:
			// The typed password is stored as entered in the pwd file before the request is made,
			// whatever the outcome.
			SharedPreferences loginpwd = getSharedPreferences("pwd", Context.MODE_PRIVATE);
			Editor e = loginpwd.edit();
			e.putString("pwd",loginPwd.getText().toString());
			e.commit();

			progressbar.show();
			
			// Everything in this runnable, including the handling of the reply, executes off the
			// main thread.
			new Thread(new Runnable() {//创建一线程上传登录信息
				public void run() {
					HttpClientUtil httpclient = new HttpClientUtil();
					JSONObject jsonobj = new JSONObject();
					String url = "http://wa.app.example:9000/user/login";
					// The server receives the output of Base64Util.getEncryptString, not the typed
					// text.
					String encryptString = Base64Util.getEncryptString(loginPwd.getText().toString());
					try {
						jsonobj.put("pwd", encryptString.toString());
						jsonobj.put("loginName", loginName.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A null reply from executePost and a reply that cannot be parsed end the same
					// way, in the generic failure toast below.
					String res = httpclient.executePost(url, jsonobj.toString());
					progressbar.dismiss();
					if (res != null) {
						try {
							JSONObject jsonObject;
							jsonObject = new JSONObject(res);
							// bizCode 2000 means success; each field is saved to its own
							// preferences file named after its key. A missing field throws
							// JSONException, which skips every later step and reaches the catch,
							// so the generic failure toast is shown instead.
							if (jsonObject.getString("bizCode").equals("2000")) {
								SharedPreferences memberNo = getSharedPreferences("memberNo", Context.MODE_PRIVATE);
								Editor e = memberNo.edit();
								e.putInt("memberNo",jsonObject.getInt("memberNo"));
								e.commit();
								
								SharedPreferences HXusername = getSharedPreferences("HXusername", Context.MODE_PRIVATE);
								Editor e2 = HXusername.edit();
								e2.putString("HXusername",jsonObject.getString("username").toString());
								e2.commit();
								
								SharedPreferences HXpassword = getSharedPreferences("HXpassword", Context.MODE_PRIVATE);
								Editor e3 = HXpassword.edit();
								e3.putString("HXpassword",jsonObject.getString("password").toString());
								e3.commit();
								
								// openStatus and memberBg are saved together here; a missing
								// openStatus throws before either is written.
								Integer openStatusValue = jsonObject.getInt("openStatus");
								if(openStatusValue != null) {
								SharedPreferences openStatus = getSharedPreferences("openStatus", Context.MODE_PRIVATE);
								Editor e5 = openStatus.edit();
								e5.putInt("openStatus", jsonObject.getInt("openStatus"));
								e5.commit();
								SharedPreferences mainBg = getSharedPreferences("memberBg", Context.MODE_PRIVATE);
								Editor e6 = mainBg.edit();
								e6.putString("memberBg", jsonObject.getString("memberBg").toString());
								e6.commit();
								}
								
								SharedPreferences realName = getSharedPreferences("realName", Context.MODE_PRIVATE);
								Editor e7 = realName.edit();
								e7.putString("realName", jsonObject.getString("realName").toString());
								e7.commit();

								// The main screen starts and this activity finishes before the
								// chat login; the worker thread keeps running and completes the
								// steps below.
								Intent mainIntent = new Intent(LoginForgetpwdActivity.this, MainActivity.class);
								progressbar.dismiss();
								startActivity(mainIntent);
								overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
								finish();
								
								
								
								// The chat credentials are read back from the files just written,
								// so they equal the username and password fields of this reply.
								SharedPreferences prelogin = getSharedPreferences("HXusername", Context.MODE_PRIVATE);
								currentUsername = prelogin.getString("HXusername", "");

								SharedPreferences preloginHx = getSharedPreferences("HXpassword", Context.MODE_PRIVATE);
								currentPassword = preloginHx.getString("HXpassword", "");

								progressShow = true;

								// 调用sdk登陆方法登陆聊天服务器
								EMChatManager.getInstance().login(currentUsername,currentPassword, new EMCallBack() {

									@Override
									public void onSuccess() {
										if (!progressShow) {
											return;
										}
										
										// 登陆成功，保存用户名密码
										DemoApplication.getInstance().setUserName(currentUsername);
										DemoApplication.getInstance().setPassword(currentPassword);

										runOnUiThread(new Runnable() {
											public void run() {	}
										});
										// Contacts and groups are fetched only after the
										// credentials are saved in DemoApplication. Any failure
										// here logs the user out of the app and shows a toast
										// instead of keeping the chat session.
										try {
											// ** 第一次登录或者之前logout后，加载所有本地群和回话
											EMChatManager.getInstance().loadAllConversations();
											// 处理好友和群组
											processContactsAndGroups();
										} catch (Exception e) {
											e.printStackTrace();
											// 取好友或者群聊失败，不让进入主页面
											runOnUiThread(new Runnable() {
												public void run() {
													
													DemoApplication.getInstance().logout(null);
													Toast.makeText(
															getApplicationContext(),
															R.string.login_failure_failed,
															Toast.LENGTH_LONG).show();
												}
											});
											return;
										}
									}

									@Override
									public void onProgress(int progress,
											String status) {
									}

									@Override
									public void onError(int code, String message) {
									}
								});
							}
							// Each known error code shows its own toast. A Toast needs a Looper on
							// this worker thread: prepare creates one, and quit is called before
							// loop so that loop returns instead of blocking and the thread can
							// end.
							if (jsonObject.getString("bizCode").equals("4000")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(),
										"用户不存在",
										Toast.LENGTH_LONG)
										.show();
								Looper.myLooper().quit();
								Looper.loop();
							}
							if (jsonObject.getString("bizCode").equals("4001")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(),
												"密码错误", Toast.LENGTH_LONG)
										.show();
								Looper.myLooper().quit();
								Looper.loop();
							}
							if (jsonObject.getString("bizCode").equals("4002")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(),
												"用户未激活", Toast.LENGTH_LONG)
										.show();
								Looper.myLooper().quit();
								Looper.loop();
							}
							// A code that matches no branch ends the thread without any message.
							if (jsonObject.getString("bizCode").equals("3000")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(),
												"登陆异常", Toast.LENGTH_LONG)
										.show();
								Looper.myLooper().quit();
								Looper.loop();
							}

						} catch (Exception e1) {
							e1.printStackTrace();
							// Clearing res sends parse failures to the generic toast below.
							res = null;
						}
					}
					if (res == null) {
						Looper.prepare();
						Toast.makeText(getApplicationContext(), "登陆异常",
								Toast.LENGTH_LONG).show();
						Looper.myLooper().quit();
						Looper.loop();
					}
				}
			}).start();
			
			break;
		// 忘记密码
		case R.id.ll_forget_pwd:
			// The password change screen receives the login name under the phone extra. This
			// screen finishes, so pressing back does not return to it.
			Intent intent1 = new Intent(LoginForgetpwdActivity.this,ChangPwdActivity.class);
			intent1.putExtra("phone", loginName);
			startActivity(intent1);
			overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
			finish();
			break;
		}

	}

	/**
	 * 获取好友和群聊列表并保存
	 */
	private void processContactsAndGroups() throws EaseMobException {
		// demo中简单的处理成每次登陆都去获取好友username，开发者自己根据情况而定
		List<String> usernames = EMContactManager.getInstance().getContactUserNames();
		System.out.println("----------------"+usernames.toString());
		EMLog.d("roster", "contacts size: " + usernames.size());
		// Each contact name becomes a User keyed by that name; a repeated name overwrites the
		// earlier entry.
		Map<String, User> userlist = new HashMap<String, User>();
		for (String username : usernames) {
			User user = new User();
			user.setUsername(username);
			setUserHearder(username, user);
			userlist.put(username, user);
		}

		// 存入内存
		DemoApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(LoginForgetpwdActivity.this);
		// The same users are kept in memory by DemoApplication and written through UserDao, so
		// both hold one list. The group list is then fetched from the server.
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
		
		// 获取并保存最新的群组列表
		EMGroupManager.getInstance().getGroupsFromServer();
	}

	/**
	 * Sets the index letter a contact is grouped under. The nick is used if present, otherwise the
	 * username. An empty name makes charAt(0) throw.
	 */
	protected void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		// item_new_friends gets an empty header. Otherwise a leading digit gives '#'. Any other
		// first character is converted by HanziToPinyin and its first letter is uppercased: a
		// username of zhang gives Z, and 9lives gives '#'. A letter outside a–z after lowercasing
		// also falls back to '#'.
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0,
					1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

}
