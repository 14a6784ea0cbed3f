/*
 * Lets a user reset their password in two steps against the server: request an SMS code for a
 * phone number, then submit phone, code and new password. Each button starts a worker thread that
 * posts JSON with HttpClientUtil, parses the reply and shows a toast for the bizCode values it
 * handles. A 30-second MyCount timer greys out the send-code button, but it starts only after the
 * server accepts the request.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.callatec.app.utils.Base64Util;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.isMoblie;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class Setting_ResetpwdActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout resetback;
	private Button safeCode;
	private Button subEdit;
	private EditText phoneNum;
	private EditText safeCodeNum;
	private EditText resetPwd;
	/**
	 * Created once in onCreate and reused, so each successful send restarts the same 30-second
	 * countdown.
	 */
	private MyCount mc;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting__resetpwd);
		//检查网络
		  CheckHttpUtil.checkhttp(this);
		// 30000 ms total with 1000 ms ticks, so onTick shows about 29 down to 0 seconds before
		// onFinish.
		mc = new MyCount(30*1000, 1000);
		
		resetback = (LinearLayout)findViewById(R.id.ll_resetpwd_back);
		resetback.setOnClickListener(this);
		safeCode = (Button)findViewById(R.id.bt_send_safecode);
		safeCode.setOnClickListener(this);
		subEdit = (Button)findViewById(R.id.bt_submit_edit);
		subEdit.setOnClickListener(this);
		phoneNum = (EditText)findViewById(R.id.setting_phonenum);
		safeCodeNum = (EditText)findViewById(R.id.setting_safecode);
		resetPwd = (EditText)findViewById(R.id.et_setting_pwd);
	}
	
    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_resetpwd_back: //返回键
			finish();
			break;
		case R.id.bt_send_safecode: //发送验证码
			// Only this step checks the number; an invalid number starts no request.
			if(!isMoblie.isMobileNO(phoneNum.getText().toString())){
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}else{
				new Thread(new Runnable(){
				@Override
				public void run() {
					HttpClientUtil httpclient = new HttpClientUtil();
					JSONObject jsonobj = new JSONObject();
					String url = "http://api.example:9000/user/sendmsmreged";
					try {
						// The EditText text is read on the worker thread when the request is
						// built, not when the button was tapped.
						jsonobj.put("phone", phoneNum.getText());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String res = httpclient.executePost(url, jsonobj.toString());
					Log.i("ResetPwd",String.valueOf(res));
					if (res!= null) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(res);

							// Only bizCode 2000 starts the countdown; other codes leave the button
							// clickable.
							if (jsonObject.getString("bizCode").equals("2000")) {
								// Gives this worker a Looper so Toast can be built here; quitting
								// before loop makes loop return at once.
								Looper.prepare();
								mc.start(); 
								Toast.makeText(getApplicationContext(), "请等待系统发送验证码", Toast.LENGTH_LONG).show();
								Looper.myLooper().quit();
								Looper.loop();// 进入loop中的循环，查看消息队列
							}
							if (jsonObject.getString("bizCode").equals("4001")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(), "手机号码错误", Toast.LENGTH_LONG).show();
								Looper.myLooper().quit();
								Looper.loop();// 进入loop中的循环，查看消息队列
							}
							if (jsonObject.getString("bizCode").equals("3000")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_LONG).show();
								Looper.myLooper().quit();
								Looper.loop();// 进入loop中的循环，查看消息队列
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}).start();
			}
			break;
		case R.id.bt_submit_edit: //确认修改
			// Unlike the send-code case, no phone check runs here; fields go to the server as
			// typed.
			new Thread(new Runnable(){
				@Override
				public void run() {
					HttpClientUtil httpclient = new HttpClientUtil();
					JSONObject jsonobj = new JSONObject();
					String url = "http://api.example:9000/user/pwdreset";
					Base64Util s = new Base64Util();
					// The password goes to the server in the form returned by
					// Base64Util.getEncryptString.
					String pwd = s.getEncryptString(resetPwd.getText().toString());
					try {
						jsonobj.put("phone", phoneNum.getText());
						jsonobj.put("authCode", safeCodeNum.getText());
						jsonobj.put("pwd", pwd.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String res = httpclient.executePost(url, jsonobj.toString());
					Log.i("ResetPwd",String.valueOf(res));
					if (res!= null) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(res);
							if (jsonObject.getString("bizCode").equals("2000")) {
								// Saved only after bizCode 2000, and it saves the text as typed,
								// not the value sent to the server.
								SharedPreferences.Editor e = getSharedPreferences("pwd", MODE_PRIVATE).edit();
								e.putString("pwd", resetPwd.getText().toString());
								e.commit();
								Looper.prepare();
								Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();
								Looper.myLooper().quit();
								Looper.loop();// 进入loop中的循环，查看消息队列
							}
							if (jsonObject.getString("bizCode").equals("4001")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(), "手机号码错误", Toast.LENGTH_LONG).show();
								Looper.myLooper().quit();
								Looper.loop();// 进入loop中的循环，查看消息队列
							}
							if (jsonObject.getString("bizCode").equals("4002")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(), "校验失败", Toast.LENGTH_LONG).show();
								Looper.myLooper().quit();
								Looper.loop();// 进入loop中的循环，查看消息队列
							}
							if (jsonObject.getString("bizCode").equals("3000")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_LONG).show();
								Looper.myLooper().quit();
								Looper.loop();// 进入loop中的循环，查看消息队列
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
			break;
		default:break;
		}
	}
    
	/**
	 * Locks the send-code button while counting down and unlocks it when the time runs out.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			safeCode.setClickable(true);
			safeCode.setBackgroundResource(R.color.orange);
			safeCode.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			safeCode.setClickable(false);
			safeCode.setBackgroundResource(R.color.grey);
			// Integer division rounds down, e.g. 29400 ms left shows 29 seconds.
			safeCode.setText("请等待("+(millisUntilFinished / 1000) + ")秒");
		}
	}

}
