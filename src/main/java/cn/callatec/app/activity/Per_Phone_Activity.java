/*
 * Rebinds the member's phone number in two steps. First, the code button checks the number format
 * locally, then asks the server to send an SMS code; on bizCode "2000" it starts a 30-second
 * countdown that keeps the button disabled and shows the seconds left. Second, the confirm button
 * posts the stored member number, the phone and the entered code to the change endpoint, and
 * closes the screen on "2000". Every other known bizCode maps to a toast. The confirm path sends
 * the number without the local format check.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Per_Phone_Activity extends Activity implements OnClickListener {
	LinearLayout phone_back;
	LinearLayout phone_ok;
	/**
	 * Holds the matcher from the most recent isMobileNO call; each call replaces it.
	 */
	Matcher m;
	private EditText ext_phone = null;
	TextView edit_code;
	Button button_code;
	/**
	 * Created once in onCreate and reused, so a later start() runs the same 30-second countdown
	 * again.
	 */
	private MyCount mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_phone_per);
		CheckHttpUtil.checkhttp(this);
		// The countdown lasts 30000 ms in total, with a tick every 1000 ms.
		mc = new MyCount(30000, 1000);
		phone_back = (LinearLayout) this.findViewById(R.id.phone_back);
		phone_back.setOnClickListener(this);

		button_code = (Button) this.findViewById(R.id.button_code);
		button_code.setOnClickListener(this);

		edit_code = (TextView) this.findViewById(R.id.edit_code);
		ext_phone = (EditText) this.findViewById(R.id.register_phones);

		phone_ok = (LinearLayout) this.findViewById(R.id.phone_ok);
		phone_ok.setOnClickListener(this);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		return super.onTouchEvent(event);
	}

	// 判断是否是电话号码
	public boolean isMobileNO(String mobiles) {

		// The number must be exactly 11 digits. For example, "13812345678" matches because "13"
		// plus any digit is followed by 8 more digits. A number starting "154" fails because 4 is
		// excluded after 15. After 18, only 0 and 5 to 9 are accepted.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");

		m = p.matcher(mobiles);
		return m.matches();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_code:
			String phones1 = ext_phone.getText().toString();
			// An invalid format shows a toast and breaks out before any request is made.
			if (!isMobileNO(phones1)) {
				Toast.makeText(Per_Phone_Activity.this, "请填写正确的手机格式！",
						1000).show();
				break;
			} else {
				new Thread((new Runnable() {
					public void run() {
						HttpClientUtil httpclient = new HttpClientUtil();
						JSONObject jsonobj = new JSONObject();
						String url = "http://app.example:9000/user/sendmsm";

						try {
							// getText() returns an Editable, and JSONObject serializes it as its
							// text.
							jsonobj.put("phone", ext_phone.getText());
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						String res = httpclient
								.executePost(url, jsonobj.toString());
						// A null response gives no feedback, and the countdown never starts.
						if (res != null) {
							try {
								JSONObject jsonObject = new JSONObject(res);
								// On success the countdown starts, which keeps the button disabled
								// until onFinish runs.
								if (jsonObject.getString("bizCode").equals(
										"2000")) {
									// The worker thread needs a Looper for Toast. Because quit()
									// comes before loop(), loop() returns immediately.
									Looper.prepare();
									mc.start();
									Toast.makeText(getApplicationContext(),
											"请等待系统发送验证码", Toast.LENGTH_SHORT).show();

									Looper.myLooper().quit();
									Looper.loop();
								}
								// "4001" means the server rejected the number even though it
								// passed the local check.
								if (jsonObject.getString("bizCode").equals(
										"4001")) {
									Looper.prepare();
									Toast.makeText(getApplicationContext(),
											"手机号码错误", Toast.LENGTH_SHORT).show();

									Looper.myLooper().quit();
									Looper.loop();
								}
								// "4002" means the number is already registered, so no code is
								// sent.
								if (jsonObject.getString("bizCode").equals(
										"4002")) {
									Looper.prepare();
									Toast.makeText(getApplicationContext(),
											"号码已注册", Toast.LENGTH_SHORT)
											.show();
									Looper.myLooper().quit();
									Looper.loop();
								}
								if (jsonObject.getString("bizCode").equals(
										"3000")) {
									Looper.prepare();
									Toast.makeText(getApplicationContext(),
											"异常", Toast.LENGTH_SHORT).show();
									Looper.myLooper().quit();
									Looper.loop();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				})).start();
			}
			break;
		case R.id.phone_back:
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
			this.finish();
			break;
		case R.id.phone_ok:
			// No local format check happens here; the server's bizCode decides the outcome.
			new Thread((new Runnable() {
				public void run() {
					HttpClientUtil httpclient = new HttpClientUtil();
					JSONObject jsonobj = new JSONObject();
					String url = "http://app.example:9000/user/changephone";

					try {
						// Sends 0 as memberNo if the "memberNo" preferences hold no int.
						jsonobj.put("memberNo",
								getSharedPreferences("memberNo", MODE_PRIVATE).getInt(
										"memberNo", 0));
						jsonobj.put("phone", ext_phone.getText());
						// The code is sent as typed, and empty text is posted as an empty value.
						jsonobj.put("authCode", edit_code.getText());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String res = httpclient.executePost(url, jsonobj.toString());
					if (res != null) {
						try {
							JSONObject jsonObject = new JSONObject(res);
							// On success the screen only hides the keyboard and closes; this code
							// stores nothing locally.
							if (jsonObject.getString("bizCode").equals("2000")) {
								InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								inputMethodManager.hideSoftInputFromWindow(
										getWindow().getDecorView().getWindowToken(), 0);
								finish();
							}
							if (jsonObject.getString("bizCode").equals("4001")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(),
										"手机号码错误", Toast.LENGTH_LONG).show();
								Looper.myLooper().quit();
								Looper.loop();
							}
							if (jsonObject.getString("bizCode").equals("4002")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(),
										"电话号码已经被绑定", Toast.LENGTH_LONG).show();
								Looper.myLooper().quit();
								Looper.loop();
							}
							// "4003" means the entered code failed verification.
							if (jsonObject.getString("bizCode").equals("4003")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(), "校验失败",
										Toast.LENGTH_LONG).show();
								Looper.myLooper().quit();
								Looper.loop();
							}

							if (jsonObject.getString("bizCode").equals("3000")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(), "异常",
										Toast.LENGTH_LONG).show();
								Looper.myLooper().quit();
								Looper.loop();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			})).start();
			break;
		default:
			break;
		}

	}

	/**
	 * 定义一个倒计时的内部类
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {

			// When the countdown ends, the button is clickable again and shows its original label
			// and color.
			button_code.setClickable(true);
			button_code.setBackgroundResource(R.color.orange);
			button_code.setText("获取验证码");
		}// 计时完毕时触发

		@Override
		public void onTick(long millisUntilFinished) {

			// Each tick keeps the button disabled and grey. Integer division truncates the
			// seconds, so 29500 ms left shows "请等待(29)秒".
			button_code.setClickable(false); // 设置不可点击
			button_code.setBackgroundResource(R.color.grey);// 设置按钮为灰色，这时是不能点击的
			button_code
					.setText("请等待(" + millisUntilFinished / 1000 + ")秒");// 设置倒计时时间
		}// 计时过程显示

	}

}
