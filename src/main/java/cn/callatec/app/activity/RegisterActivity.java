/*
 * Binds a phone number using an SMS code. send_code checks the number with isMoblie, starts a
 * 60-second countdown on the button and posts the phone to user/sendmsm. Submit needs a non-empty
 * code and password; it shows progressbar, passes the password through Base64Util.getEncryptString
 * and posts phone, authCode and pwd to user/bindphone. On bizCode "2000" it opens
 * LoginForgetpwdActivity with the phone as loginName and closes. Other known codes show a toast,
 * and a null or unparsable reply shows "异常". The back button opens LoginActivity.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.utils.AlertProgress;
import cn.callatec.app.utils.Base64Util;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.isMoblie;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private EditText regphone;
	private EditText seccode;
	private EditText regsiterpwd;
	private Button sendbtn;
	private LinearLayout backLogin;
	/**
	 * A single timer shared by every send_code tap; start() restarts the same countdown.
	 */
	private TimeCount time;// 倒计时
	private AlertProgress progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_register);
		CheckHttpUtil.checkhttp(this);

		regphone = (EditText) this.findViewById(R.id.register_phones);
		seccode = (EditText) this.findViewById(R.id.edit_code);
		regsiterpwd = (EditText) this.findViewById(R.id.register_passwords);
		TextView pswdsub = (TextView) findViewById(R.id.tv_edit_pswd_submit);
		pswdsub.setOnClickListener(this);

		sendbtn = (Button) findViewById(R.id.send_code);
		sendbtn.setOnClickListener(this);

		backLogin = (LinearLayout) this.findViewById(R.id.bacck);
		backLogin.setOnClickListener(this);

		// 60000 ms in total with 1000 ms ticks; a tick at 59500 ms left shows "还剩59秒", because the
		// division truncates.
		time = new TimeCount(60000, 1000);

		// Prefills the phone from the "phone" extra; if the extra is missing, setText(null) leaves
		// the field empty.
		String phNumber = this.getIntent().getStringExtra("phone");
		regphone.setText(phNumber);
		progressbar = new AlertProgress(this, R.style.dialog); // 登录进度条

		Window win = progressbar.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// 设置坐标
		params.x = 0;
		params.y = 0;
		win.setAttributes(params);
		// Touching outside closes the dialog, but the request thread keeps running and still acts
		// on the reply.
		progressbar.setCanceledOnTouchOutside(true);

	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Only onFinish makes the button clickable again, so it stays locked for the whole
			// countdown.
			sendbtn.setText("重新验证");
			sendbtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set again on each tick, so the button stays locked while the countdown runs.
			sendbtn.setClickable(false);
			sendbtn.setText("还剩" + millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_code:
			// An invalid number starts neither the countdown nor the request.
			if(!isMoblie.isMobileNO(regphone.getText().toString())){
				Toast.makeText(this, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
			} else {
				// The countdown starts before the request is sent, so even a failure reply leaves
				// the button locked until the 60 s end.
				time.start();
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpClientUtil httpclient = new HttpClientUtil();
						JSONObject jsonobj = new JSONObject();
						String url = "http://server.example:9000/user/sendmsm";
						try {
							// The Editable itself is put into the object, and when the JSON is
							// written it turns into a string of the current text.
							jsonobj.put("phone", regphone.getText());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						String res = httpclient.executePost(url, jsonobj.toString());
						Log.i("MainActivity", String.valueOf(res));
						if(res!=null){
							try {
								JSONObject jsonObject = new JSONObject(res);
								// Here "2000" only shows a notice; the code the user receives is
								// typed into seccode and checked on submit.
								if(jsonObject.getString("bizCode").equals("2000")){
									Looper.prepare();   
						            Toast.makeText(getApplicationContext(), "请等待系统发送验证码", Toast.LENGTH_LONG).show();
						            Looper.myLooper().quit();
						            Looper.loop();
						        }
								if(jsonObject.getString("bizCode").equals("4001")){
									Looper.prepare();   
						            Toast.makeText(getApplicationContext(), "手机号码错误", Toast.LENGTH_LONG).show();
						            Looper.myLooper().quit();
						            Looper.loop();
						        }
								if(jsonObject.getString("bizCode").equals("4002")){
									Looper.prepare();   
						            Toast.makeText(getApplicationContext(), "号码已注册", Toast.LENGTH_LONG).show();
						            Looper.myLooper().quit();
						            Looper.loop();
						        }
								if(jsonObject.getString("bizCode").equals("3000")){
									Looper.prepare();   
						            Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_LONG).show();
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
		case R.id.bacck://返回登录页面
			// Opens LoginActivity and closes this page instead of just going back in the stack.
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_edit_pswd_submit:
			// Only the code and the password are checked here; the phone is not checked again on
			// submit.
			if(seccode.getText().toString().equals("") || regsiterpwd.getText().toString().equals("")){
				 Toast.makeText(getApplicationContext(), "请保证信息完整", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Wrapped so that a failure to show the dialog does not stop the request from
					// being sent.
					progressbar.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpClientUtil httpclient = new HttpClientUtil();
						JSONObject jsonobj = new JSONObject();
						String url = "http://server.example:9000/user/bindphone";

						Base64Util base = new Base64Util();
						String pwd = base.getEncryptString(regsiterpwd.getText()
								.toString());
						// 将用户的数据封装进入json中
						try {
							jsonobj.put("phone", regphone.getText());
							jsonobj.put("authCode", seccode.getText());
							jsonobj.put("pwd", pwd.toString());
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						String res = httpclient.executePost(url, jsonobj.toString());
						// Dismissed as soon as the call returns, before parsing, so the dialog
						// closes on every outcome.
						progressbar.dismiss();
						if(res!=null){
							try {
								JSONObject jsonObject = new JSONObject(res);
								if(jsonObject.getString("bizCode").equals("2000")){
									// Passes the phone as loginName for the next page.
									Intent mainIntent = new Intent(RegisterActivity.this, LoginForgetpwdActivity.class);
									mainIntent.putExtra("loginName", regphone.getText().toString());
									RegisterActivity.this.startActivity(mainIntent);
									RegisterActivity.this.finish();
									progressbar.dismiss();
								}
								if(jsonObject.getString("bizCode").equals("4001")){
									Looper.prepare();   
						            Toast.makeText(getApplicationContext(), "手机号码错误", Toast.LENGTH_LONG).show();
						            Looper.myLooper().quit();
						            Looper.loop();
						        }
								if(jsonObject.getString("bizCode").equals("4002")){
									Looper.prepare();   
						            Toast.makeText(getApplicationContext(), "手机号码已绑定", Toast.LENGTH_LONG).show();
						            Looper.myLooper().quit();
						            Looper.loop();
						        }
								if(jsonObject.getString("bizCode").equals("4003")){
									Looper.prepare();   
						            Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_LONG).show();
						            Looper.myLooper().quit();
						            Looper.loop();
						        }
								if(jsonObject.getString("bizCode").equals("3000")){
										Looper.prepare();   
							            Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_LONG).show();
							            Looper.myLooper().quit();
							            Looper.loop();
							        }																	
							} catch (Exception e) {
								e.printStackTrace();
								// Setting res to null sends a parse failure, including a missing
								// bizCode, to the generic "异常" toast below.
								res = null;
							}											
						}
						// Covers both no reply and an unparsable reply; a reply that parses but
						// has an unlisted bizCode shows nothing.
						if(res==null){
							Looper.prepare();
							Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_LONG).show();
							Looper.myLooper().quit();
							Looper.loop();
						}

					}
				}).start();
			}
			break;
		default:
			break;
		}
	}

}
