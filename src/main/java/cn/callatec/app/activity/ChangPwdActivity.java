/*
 * Screen for resetting a forgotten password. The user enters a phone number, asks for an SMS code
 * and then submits the phone, code and new password. Each request runs on its own worker thread,
 * posts JSON through HttpClientUtil and branches on the bizCode string in the reply. Replies are
 * shown as toasts, or the screen moves to LoginActivity on success. A 60-second TimeCount locks
 * the code button after each request so codes are not requested repeatedly.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.Bean.Url;
import cn.callatec.app.utils.Base64Util;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.isMoblie;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangPwdActivity extends Activity implements View.OnClickListener{
	private   LinearLayout backlogin;
	private EditText changingPwd;
	private TextView subchangePwd;
	private EditText changingPhone;
	private Button   sec_code;
	private EditText changingSeccode;
	/**
	 * Created once in onCreate and restarted on every code request, so the onClick code relies on
	 * onCreate having run.
	 */
	private TimeCount time;
	private String phoneNumber;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		  setContentView(R.layout.activity_chang_pwd);
		   	
	     backlogin = (LinearLayout) findViewById(R.id.back_login);
	     changingPwd = (EditText) findViewById(R.id.changing_passwords);
	     subchangePwd = (TextView) findViewById(R.id.text_changing);
         changingPhone = (EditText) findViewById(R.id.changing_phones);
         sec_code = (Button) findViewById(R.id.bt_sec_code);
         changingSeccode = (EditText) findViewById(R.id.changing_edit_code);
         sec_code.setOnClickListener(this);
	     backlogin.setOnClickListener(this);
	     subchangePwd.setOnClickListener(this);
	     // A phone number passed in by the caller pre-fills the field. Without the extra the field
	     // starts empty.
	     Intent intent=getIntent();
	     if(intent.getStringExtra("phone")!=null){
		 phoneNumber = intent.getStringExtra("phone");
		 changingPhone.setText(phoneNumber);
	     }
	     // 60000 ms in 1000 ms steps gives roughly one onTick per second for a minute.
	     time = new TimeCount(60000, 1000);
	}
		 @Override  
		    public void onClick(View v) {  
		        switch (v.getId()) {  
		        case R.id.back_login:// 后退登陆页面
		        	
		        	Intent intent = new Intent(ChangPwdActivity.this,LoginActivity.class);
		        	startActivity(intent);
		        	overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
		        	finish();
		            break;  
		           
		        case R.id.bt_sec_code: // 发送验证码
		        	// The code is only requested for numbers that isMoblie.isMobileNO accepts;
		        	// otherwise a toast is shown and no request is made.
		        	if(!isMoblie.isMobileNO(changingPhone.getText().toString())){
		        		Toast.makeText(ChangPwdActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		        		break;
		        	}
		        	// The countdown starts before the request is sent, so the button is locked
		        	// even if the request fails.
		        	time.start();
		        	new Thread(new Runnable() {
	        			public void run() {
	        				HttpClientUtil httpclient = new HttpClientUtil();
	        				JSONObject jsonobj = new JSONObject();
	        				String url = Url.INSIDE_NET+Url.SEND_MSM_REGED;
	        				try {
	        					// Puts the Editable itself rather than its String. The field is
	        					// read when the worker runs, not when the button was tapped.
	        					jsonobj.put("phone",changingPhone.getText());
	        					
	        				} catch (JSONException e1) {			
	        					e1.printStackTrace();
	        				}
	        				// A null result skips all handling silently, so the user sees only the
	        				// running countdown.
	        				String res = httpclient.executePost(url, jsonobj.toString()); 
	        			   Log.i("MainActivity",String.valueOf(res));
	        				if(res!=null){
	        					try {
	        						JSONObject jsonObject = new JSONObject(res);
	        						// getString throws JSONException when bizCode is absent, and
	        						// the catch below absorbs it. Known codes: 2000 means sent,
	        						// 4001 means bad number, 3000 means error.
	        						if(jsonObject.getString("bizCode").equals("2000")){
	        							 // Looper.prepare gives the worker thread the Looper that
	        							 // Toast requires. Calling quit before loop makes loop
	        							 // return at once, so the thread can end. prepare may run
	        							 // only once per thread, which holds because bizCode
	        							 // matches at most one branch.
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
	        			};
		        			}
		        		).start();
		        	
		            break;  
		        case R.id.text_changing: // 确认修改
		        	// Sends whatever the three fields hold at that moment; the server's bizCode
		        	// decides the outcome.
		        	new Thread(new Runnable() {
	        			public void run() {
	        				HttpClientUtil httpclient = new HttpClientUtil();
	        				JSONObject jsonobj = new JSONObject();
	        				String url = Url.INSIDE_NET+Url.PWD_RESET;
	        				Base64Util b=new Base64Util();
	        				// The new password goes to the server only as the result of
	        				// getEncryptString, never as the raw field text.
	        				String pwd = b.getEncryptString(changingPwd.getText().toString()); 
	        				try {
	        					jsonobj.put("phone",changingPhone.getText());
	        					jsonobj.put("authCode",changingSeccode.getText());
	        					jsonobj.put("pwd",pwd.toString());
	        				} catch (JSONException e1) {			
	        					e1.printStackTrace();
	        				}
	        				String res = httpclient.executePost(url, jsonobj.toString());
	        		
	        			  Log.i("ResetPwd",String.valueOf(res));
	        				if(res!=null){
	        					try {
	                                JSONObject jsonObject = new JSONObject(res);
	        					  	// 2000 means the reset succeeded; the screen then returns to
	        					  	// login with the same slide animation as the back button.
	        					  	if(jsonObject.getString("bizCode").equals("2000")){
	        					  		Intent intent = new Intent(ChangPwdActivity.this,LoginActivity.class);
	                                	startActivity(intent);
	                                	overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
	                                	finish();
	        				        }
	        						if(jsonObject.getString("bizCode").equals("4001")){
	        							 Looper.prepare();
	        								Toast.makeText(getApplicationContext(), "手机号码错误", Toast.LENGTH_LONG).show();
	        				        		Looper.myLooper().quit();
	        				        		Looper.loop();
	        						}
	        						// 4002 is specific to this request and rejects the SMS code;
	        						// 4001 and 3000 keep the same meaning as for the code request.
	        						if(jsonObject.getString("bizCode").equals("4002")){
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
	        					} catch (JSONException e) {
	        						e.printStackTrace();
	        					}
	        				}
		        		};
		        		
	        		}).start();
		            break;  
		          
		            
		           
		        default:  
		            break;  
		        }  
		    }  
		 
		    
		    @Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
		    	
				// Reacts only to the first back press event, not to auto-repeats. It opens the
				// login screen instead of simply closing this one.
				if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {

					Intent intent = new Intent(ChangPwdActivity.this,LoginActivity.class);
		        	startActivity(intent);
		        	overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
		        	finish();
					return true;
				}

				return super.onKeyDown(keyCode, event);
			}
		    /**
		     * Drives the code button during the lockout. Each tick disables it and shows the
		     * seconds left, and the finish callback enables it again.
		     */
		    class TimeCount extends CountDownTimer {     
		    	
		        public TimeCount(long millisInFuture, long countDownInterval) {     
		            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔     
		        }     
		        @Override     
		        public void onFinish() {//计时完毕时触发     
		        	// After the full 60 seconds the button becomes usable again, labelled for a
		        	// retry.
		        	sec_code.setText("重新验证");    
		        	sec_code.setClickable(true); 
		        }     
		        @Override     
		        public void onTick(long millisUntilFinished){//计时过程显示     
		        	sec_code.setClickable(false);    
		        	// Integer division drops fractions; for example, 59999 ms left gives
		        	// 59999/1000 = 59, shown as 还剩59秒.
		        	sec_code.setText("还剩"+millisUntilFinished /1000+"秒");
		        }    
		    }  
		    
}
