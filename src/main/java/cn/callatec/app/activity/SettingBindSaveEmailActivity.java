/*
 * Binds an email address to the member in two steps. The get-code button first validates the
 * address locally, then a worker thread posts memberNo and email to the auth endpoint; on bizCode
 * "2000" the MyCount timer locks the button for 30 seconds. The submit button posts memberNo,
 * email and the entered code to the save endpoint. Both requests read memberNo from preferences,
 * falling back to 0, and report each known bizCode with a toast raised on the worker thread.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.isMoblie;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingBindSaveEmailActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout back;
	private Button sendEmail;
	private EditText emailAdd;
	private Button getauthcode;
	private EditText authcode;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bind_save_email);
		// 30 * 1000 ms with a 1000 ms interval gives a per-second countdown lasting 30 seconds. mc
		// is assigned here, before any click can reach it.
		mc = new MyCount(30 * 1000, 1000);
		CheckHttpUtil.checkhttp(this);
		back = (LinearLayout) findViewById(R.id.ll_bindemail_back);
		back.setOnClickListener(this);
		sendEmail = (Button) findViewById(R.id.bt_submit_bindemail);
		sendEmail.setOnClickListener(this);
		emailAdd = (EditText) findViewById(R.id.bindemail_address);
		getauthcode = (Button) findViewById(R.id.get_bindemail_safecode);
		getauthcode.setOnClickListener(this);
		authcode = (EditText) findViewById(R.id.bindemail_safecode);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bindemail_back:
			finish();
			break;
		case R.id.get_bindemail_safecode:
			// An invalid address stops here, so no request is sent and the timer never starts.
			if (!isMoblie.isEmailAddress(emailAdd.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						HttpClientUtil httpclient = new HttpClientUtil();
						String url = "http://api.server.example:9000/user/email/auth"; // 邮箱url
						SharedPreferences sharedPreferences = getSharedPreferences(
								"memberNo", MODE_PRIVATE);
						// A missing memberNo reads as 0 and is sent as a string, e.g. "0".
						Integer memberno = sharedPreferences
								.getInt("memberNo", 0);
						JSONObject jsonobj = new JSONObject();

						try {
							jsonobj.put("memberNo", memberno.toString());
							jsonobj.put("email", emailAdd.getText().toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String res = httpclient.executePost(url,
								jsonobj.toString());

						// An empty or null response ends the thread silently, and an unknown
						// bizCode also shows nothing.
						if (res != null && !res.equals("")) {
							try {

								JSONObject jsonObject = new JSONObject(res);
								if (jsonObject.getString("bizCode").equals(
										"2000")) {
									// Looper.prepare gives the worker thread a looper so a Toast
									// can be built there. Calling quit before loop makes loop
									// return at once, so the thread can end.
									Looper.prepare();
									mc.start();
									Toast.makeText(
											getApplicationContext(),
											"验证码邮件已发送至您的邮箱", Toast.LENGTH_LONG)
											.show();
									Looper.myLooper().quit();
									Looper.loop();
								}
								if (jsonObject.getString("bizCode").equals(
										"4001")) {
									Looper.prepare();
									Toast.makeText(getApplicationContext(),
											"邮箱地址有误", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}
								if (jsonObject.getString("bizCode").equals(
										"4002")) {
									Looper.prepare();
									Toast.makeText(getApplicationContext(),
											"邮箱已经被绑定", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}
								if (jsonObject.getString("bizCode").equals(
										"3000")) {
									Looper.prepare();
									Toast.makeText(getApplicationContext(),
											"网络异常", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();

			}

			break;
		case R.id.bt_submit_bindemail:
			// Only emptiness is checked here; whether the code matches is decided by the server,
			// which answers 4002 when it does not.
			if (authcode.getText().toString().length() == 0) {
				Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						HttpClientUtil httpclient = new HttpClientUtil();
						String url = "http://api.server.example:9000/user/email/save"; // 邮箱url
						SharedPreferences sharedPreferences = getSharedPreferences(
								"memberNo", MODE_PRIVATE);
						Integer memberno = sharedPreferences
								.getInt("memberNo", 0);
						JSONObject jsonobj = new JSONObject();

						try {
							jsonobj.put("memberNo", memberno.toString());
							// The email is reread from the field at submit time, not remembered
							// from the get-code step.
							jsonobj.put("email", emailAdd.getText().toString());
							jsonobj.put("authCode", authcode.getText()
									.toString());

						} catch (JSONException e) {
							e.printStackTrace();
						}
						String res = httpclient.executePost(url,
								jsonobj.toString());

						// Unlike the auth request, an empty string is not filtered here; it fails
						// JSON parsing and is only logged.
						if (res != null) {
							try {
								JSONObject jsonObject = new JSONObject(res);
								if (jsonObject.getString("bizCode").equals(
										"2000")) {
									Looper.prepare();
									Toast.makeText(getApplicationContext(),
											"保存成功", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}
								if (jsonObject.getString("bizCode").equals(
										"4001")) {
									Looper.prepare();
									Toast.makeText(getApplicationContext(),
											"邮箱已被使用", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}
								if (jsonObject.getString("bizCode").equals(
										"4002")) {
									Looper.prepare();
									Toast.makeText(getApplicationContext(),
											"验证码错误", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}
								if (jsonObject.getString("bizCode").equals(
										"3000")) {
									Looper.prepare();
									Toast.makeText(getApplicationContext(),
											"网络异常", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}).start();

			}
			break;
		}
	}

	/**
	 * Drives the get-code button during the wait: each tick disables and greys it, and onFinish
	 * restores the orange, clickable state.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getauthcode.setClickable(true);
			getauthcode.setBackgroundResource(R.color.orange);
			getauthcode.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getauthcode.setClickable(false);
			getauthcode.setBackgroundResource(R.color.grey);
			// Example: with 12500 ms left, 12500 / 1000 = 12, so the button reads "请等待(12)秒".
			getauthcode.setText("请等待(" + millisUntilFinished / 1000 + ")秒");
		}

	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getauthcode.setText("重新验证");
			getauthcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getauthcode.setClickable(false);
			getauthcode.setText("还剩" + millisUntilFinished / 1000 + "秒");
		}
	}

	private MyCount mc;
}
