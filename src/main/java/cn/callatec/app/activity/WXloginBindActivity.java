/*
 * Screen that binds a WeChat account, given by the openid and nickname extras of the launching
 * intent, to a phone number. Sending a code checks the phone format, starts a 60-second countdown
 * that keeps the send button disabled, and posts phone and openid from a worker thread. Binding
 * posts phone, typed code, openid and nickname, and opens MainActivity on success. Both requests
 * report their bizCode through toasts shown on the worker thread, which is why each thread
 * prepares its own Looper.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.callatec.app.R;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.isMoblie;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录绑定界面
 *
 */
public class WXloginBindActivity extends Activity {

	private EditText phone;
	private EditText wxAuthcode;
	private Button sendCode;
	private LinearLayout bindLogin;
	private ImageView mWXimg;
	private LinearLayout back;
	/**
	 * Countdown for the send-code button; started again on every valid send request.
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxlogin_bind);

		// 60000 ms in total with a tick every 1000 ms, so the label counts down from about 60
		// seconds.
		time = new TimeCount(60000, 1000);
		back = (LinearLayout) findViewById(R.id.wxbind_back);
		back.setOnClickListener(new MyOnClickListener());
		phone = (EditText) findViewById(R.id.wxbind_phone);

		
		wxAuthcode = (EditText) findViewById(R.id.wxbind_code);
		sendCode = (Button) findViewById(R.id.wxbind_sendcode);
		sendCode.setOnClickListener(new MyOnClickListener());
		bindLogin = (LinearLayout) findViewById(R.id.bind_wxaccount);
		bindLogin.setOnClickListener(new MyOnClickListener());
		
		
	}

	/**
	 * Locks the send-code button with a remaining-seconds label on each tick and unlocks it with a
	 * retry label at the end.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			sendCode.setText("重新验证");
			sendCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCode.setClickable(false);
			// Integer division, so 59999 ms left shows 59.
			sendCode.setText("还剩" + millisUntilFinished / 1000 + "秒");
		}
	}
	/**
	 * One listener class serves the back, send-code and bind views and switches on the clicked
	 * view id; each view gets its own instance, but none of them holds state.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wxbind_back:
				finish();
				break;
			case R.id.wxbind_sendcode:
				// Only the number's format is checked; a bad number shows a toast and neither
				// starts the timer nor sends a request.
				if (!isMoblie.isMobileNO(phone.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The countdown starts before the request is sent, so the button stays locked
					// even if the request fails.
					time.start();
					new Thread(new Runnable() {
						public void run() {
							// Toast.makeText on a thread without a Looper fails, so one is
							// prepared first.
							Looper.prepare();
							String openid = getIntent()
									.getStringExtra("openid");
							HttpClientUtil httpclient = new HttpClientUtil();
							JSONObject jsonobj = new JSONObject();
							String url = "http://app-server.example:9000/user/weixin/sms";
							try {
								jsonobj.put("phone", phone.getText());
								jsonobj.put("openId", openid);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							String res = httpclient.executePost(url,
									jsonobj.toString());
							// A null reply shows nothing, while the countdown keeps running.
							if (res != null) {
								try {
									JSONObject jsonObject = new JSONObject(res);
									// Codes 2000, 4001, 4002, 4003 and 3000 each show one toast;
									// any other code shows nothing.
									if (jsonObject.getString("bizCode").equals(
											"2000")) {
										Toast.makeText(
												getApplicationContext(),
												"请等待系统发送验证码", Toast.LENGTH_SHORT).show();
										Looper.myLooper().quit();
										Looper.loop();
									}
									if (jsonObject.getString("bizCode").equals(
											"4001")) {
										Toast.makeText(
												getApplicationContext(),
												"手机号码错误", Toast.LENGTH_SHORT).show();
										Looper.myLooper().quit();
										Looper.loop();
									}
									if (jsonObject.getString("bizCode").equals(
											"4002")) {
										Toast.makeText(
												getApplicationContext(),
												"该手机为微聚会员，继续绑定将清除微信中临时订单信息，请确认后再绑定", Toast.LENGTH_SHORT).show();
										Looper.myLooper().quit();
										Looper.loop();
									}
									if (jsonObject.getString("bizCode").equals(
											"4003")) {
										Toast.makeText(
												getApplicationContext(),
												"该微信已绑定微聚会员", Toast.LENGTH_SHORT).show();
										Looper.myLooper().quit();
										Looper.loop();
									}
									if (jsonObject.getString("bizCode").equals(
											"3000")) {
										Toast.makeText(
												getApplicationContext(),
												"系统异常", Toast.LENGTH_SHORT).show();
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
			case R.id.bind_wxaccount:
				// Sends whatever the phone and code fields hold without a format check; the
				// server's bizCode decides the result.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						HttpClientUtil httpclient = new HttpClientUtil();
						JSONObject jsonobj = new JSONObject();
						// openid and nickname come from the launching intent's extras;
						// getStringExtra gives null when one is missing.
						Intent intent = getIntent();
						String openid = intent.getStringExtra("openid");
						String nickname = intent.getStringExtra("nickname");
						String url = "http://app-server.example:9000/user/weixin/binding";
						try {
							jsonobj.put("phone", phone.getText().toString());
							jsonobj.put("authCode", wxAuthcode.getText()
									.toString());
							jsonobj.put("openId", openid);
							jsonobj.put("nickname", nickname);
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						String res = httpclient.executePost(url,
								jsonobj.toString());
						if (res != null) {
							try {
								JSONObject jsonObject = new JSONObject(res);
								// 2000 opens MainActivity and finishes this screen so back does
								// not return to the bind form; the other codes only show a toast.
								if (jsonObject.getString("bizCode").equals(
										"2000")) {
									Intent mainIntent = new Intent(
											WXloginBindActivity.this,
											MainActivity.class);
									WXloginBindActivity.this
											.startActivity(mainIntent);
									WXloginBindActivity.this.finish();
								}
								if (jsonObject.getString("bizCode").equals(
										"4001")) {
									Toast.makeText(getApplicationContext(),
											"手机号码错误", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}
								if (jsonObject.getString("bizCode").equals(
										"4002")) {
									Toast.makeText(getApplicationContext(),
											"绑定失败", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}
								if (jsonObject.getString("bizCode").equals(
										"4003")) {
									Toast.makeText(getApplicationContext(),
											"验证码错误", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}
								if (jsonObject.getString("bizCode").equals(
										"3000")) {
									Toast.makeText(getApplicationContext(),
											"异常", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}).start();
				break;
			}
		}
	}

}
