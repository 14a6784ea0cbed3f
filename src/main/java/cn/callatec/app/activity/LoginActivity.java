/*
 * Drives the login screen: a phone number is checked and posted to the app server, whose reply
 * sends the user to the password step or to registration, while the WeChat button sends an
 * authorization request through the WeChat SDK. When the activity restarts with a "code" extra,
 * GetAccessToken trades the code for an access token and openid, reads the nickname, then posts
 * the openid to the app server, whose bizCode picks the main screen, a toast or the bind screen.
 * All network work runs on plain threads, and results are kept in separately named
 * SharedPreferences files. onCreate must finish first, because the click handlers and
 * isWXinstalled use the views and API object it sets up.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.utils.AlertProgress;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.HttpGetUtil;
import cn.callatec.app.utils.MsgHandler;
import cn.callatec.app.utils.isMoblie;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener{
	EditText phone;
	TextView btlogin, memberNo_txt;

	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static Activity	login;
	private Handler handler;
	private Message msg;
	private AlertProgress progressbar;
	/**
	 * Shared by all instances and by the timer thread in exitBy2Click; it is true only during the
	 * 2000 ms window after a first back press.
	 */
	private static Boolean isExit = false;
	private IWXAPI WXLogin;
	LinearLayout wxlogin;
	/**
	 * Authorization code read from the intent in onRestart; GetAccessToken puts it into the token
	 * request URL.
	 */
	private String mWXcode;
	/**
	 * All three are written by the GetAccessToken worker thread; if openid is still null after the
	 * token response is parsed, that thread stops.
	 */
	String WXnickname,accessToken,openid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		setContentView(R.layout.activity_login);
		login =this;
		// The progress dialog is built once and reused by the phone login; new LayoutParams with x
		// and y of 0 replace its window attributes.
		progressbar = new AlertProgress(LoginActivity.this,R.style.dialog);
		Window win = progressbar.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.x = 0;
		params.y = 0;
		win.setAttributes(params);
		progressbar.setCanceledOnTouchOutside(true);
		
		//注册到微信
		try {
			// Any exception from creating or registering the API is only logged.
			WXLogin = WXAPIFactory.createWXAPI(LoginActivity.this,
					"YOUR_WX_APP_ID", true);
			WXLogin.registerApp("YOUR_WX_APP_ID");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		CheckHttpUtil.checkhttp(LoginActivity.this);
		phone = (EditText) findViewById(R.id.editText1);
		btlogin = (TextView) findViewById(R.id.bt_login);
		btlogin.setOnClickListener(this);
		
		wxlogin=(LinearLayout) findViewById(R.id.wxbt_login);
		wxlogin.setOnClickListener(this);
		
		// Must run after both WXLogin and wxlogin are assigned above.
		isWXinstalled();
		
	}
	
	protected void onRestart() {
		// The token exchange starts only when the activity's intent carries a non-null "code"
		// extra; otherwise the restart does nothing extra.
		mWXcode=getIntent().getStringExtra("code");
		if(mWXcode!=null){
			GetAccessToken();
		}
		super.onRestart();
	}
	
	//获取微信用户openid
	private void GetAccessToken(){
		new Thread(new Runnable() {
			public void run() {
				HttpGetUtil  httpget = new HttpGetUtil();
				
				String WXAPP_ACCESS_URL="https://api.weixin.qq.com/sns/oauth2/access_token?" +
						"appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET" +
						"&code="+mWXcode+"&grant_type=authorization_code";
				// A null response skips parsing; a response lacking either key throws inside the
				// try and is only logged.
				String res=httpget.executePost(WXAPP_ACCESS_URL, null);
				if(res !=null){
					try {
						JSONObject jsonObject = new JSONObject(res);
						accessToken=jsonObject.getString("access_token");
						openid=jsonObject.getString("openid");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Without an openid there is nothing to send to the app server, so the worker ends
				// here and shows the user nothing.
				if (openid == null) return;
				
				//getUserInfo
				HttpGetUtil	httpget1 = new HttpGetUtil();
				String WXUSER_INFO_URL=	
						"https://api.weixin.qq.com/sns/userinfo?access_token="+accessToken+"&openid="+openid;
					String wxuserinfo=httpget1.executePost(WXUSER_INFO_URL,null);
					if(wxuserinfo!=null){
						try {
							JSONObject jsonObject =new JSONObject(wxuserinfo);
							// A missing nickname leaves WXnickname unchanged, and the flow still
							// goes on to the app-server login.
							WXnickname=jsonObject.getString("nickname");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					HttpClientUtil httpclient = new HttpClientUtil();
					JSONObject jsonobj1 = new JSONObject();
		    		String url = "http://app.example:9000/user/weixin/login";
		    		try {
		    			jsonobj1.put("openId", openid);
			    		
					} catch (JSONException e1) {
						e1.printStackTrace();
					}	
		    		// The app server receives only the openid, and its bizCode decides the next
		    		// screen.
		    		String res1=httpclient.executePost(url, jsonobj1.toString());
		    		if(res1!=null){
		    			try {
		    				JSONObject jsonObject = new JSONObject(res1);
		    				// Each value below is saved in its own preferences file under a
		    				// same-named key, each inside its own try block, so a key missing from
		    				// the reply skips only that one value.
		    				if(jsonObject.getString("bizCode").equals("2000")){
		    					
		    					try {
		    						SharedPreferences.Editor memberNo = getSharedPreferences(
		    								"memberNo", MODE_PRIVATE).edit();
		    						memberNo.putInt("memberNo",jsonObject.getInt("memberNo"));
		    						memberNo.commit();
		    					} catch (Exception e) {
		    						e.printStackTrace();
		    					}
		    					
		    					// Personal photo
		    					try {
		    						SharedPreferences.Editor Per_photoUrl = getSharedPreferences(
		    								"Per_photoUrl", MODE_PRIVATE).edit();
		    						Per_photoUrl.putString("Per_photoUrl", jsonObject.getString("photoUrl").toString());
		    						Per_photoUrl.commit();
		    					} catch (Exception e) {
		    						e.printStackTrace();
		    					}
		    					try {
		    						SharedPreferences.Editor HXusername = getSharedPreferences(
		    								"HXusername", MODE_PRIVATE).edit();
		    						HXusername.putString("HXusername", jsonObject.getString("username").toString());
		    						HXusername.commit();
		    					} catch (Exception e) {
		    						e.printStackTrace();
		    					}
		    					try {
		    						SharedPreferences.Editor HXpassword = getSharedPreferences(
		    								"HXpassword", MODE_PRIVATE).edit();
		    						HXpassword.putString("HXpassword", jsonObject.getString("password").toString());
		    						HXpassword.commit();
		    					} catch (Exception e) {
		    						e.printStackTrace();
		    					}
		    					
		    					Integer status;
		    					try {
		    						// A missing openStatus key throws here and skips this write
		    						// without affecting the values saved before or after it.
		    						status = jsonObject.getInt("openStatus");
		    						if(status != null){
		    							SharedPreferences.Editor openStatus = getSharedPreferences(
		    									"openStatus", MODE_PRIVATE).edit();
		    							openStatus.putInt("openStatus", jsonObject.getInt("openStatus"));
		    							openStatus.commit();
		    						}
		    					} catch (Exception e) {
		    						e.printStackTrace();
		    					}
		    					
		    					try {
		    						SharedPreferences.Editor openId = getSharedPreferences(
		    								"openid", MODE_PRIVATE).edit();
		    						// The openid saved here comes from the token response, not
		    						// from the app server's reply.
		    						openId.putString("openid",openid);
		    						openId.commit();
		    					} catch (Exception e) {
		    						e.printStackTrace();
		    					}
		    					
		    					// 密码
		    					try {
		    						SharedPreferences.Editor pwdstate = getSharedPreferences(
		    								"pwd", MODE_PRIVATE).edit();
		    						pwdstate.putString("pwd", jsonObject.getString("pwd").toString());
		    						pwdstate.commit();
		    					} catch (Exception e) {
		    						e.printStackTrace();
		    					}	    					
		    					// 是否实名
		    					try {
		    						SharedPreferences.Editor realNameState = getSharedPreferences(
		    								"realName", MODE_PRIVATE).edit();
		    						realNameState.putString("realName", jsonObject.getString("realName").toString());
		    						realNameState.commit();
		    					} catch (Exception e) {
		    						e.printStackTrace();
		    					}
		    					// Finishing after starting MainActivity keeps this screen off the
		    					// back stack.
		    					Intent intent = new Intent(LoginActivity.this,
		    							MainActivity.class);
		    					startActivity(intent);
		    					overridePendingTransition(R.anim.new_dync_in_from_right,
		    							R.anim.new_dync_out_to_left);
		    					finish();
		    				}
		    				if(jsonObject.getString("bizCode").equals("3000")){
		    					
		    					// Toast needs a Looper on the calling thread, so one is prepared
		    					// on this worker; quit is called before loop so that loop returns
		    					// instead of blocking the thread.
		    					Looper.prepare();
		    					Toast.makeText(
		    							getApplicationContext(),
		    							"登陆异常", Toast.LENGTH_SHORT)
		    							.show();
		    					Looper.myLooper().quit();
		    					Looper.loop();
		    				}

		    				// The bind screen receives the openid and the nickname, which is null
		    				// if the user-info call failed on a first run.
		    				if(jsonObject.getString("bizCode").equals("4000")){
		    					Intent intent = new Intent(LoginActivity.this ,
		    							WXloginBindActivity.class);
		    					intent.putExtra("openid", openid);
		    					intent.putExtra("nickname", WXnickname);
		    					startActivity(intent);
		    					finish();
		    				}
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
		    		}



				
			}
		}).start();
		
	}
	/**
	 * Every key press returns false; only the back key runs the exit logic.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); 
		}
		return false;
	}
	/**
	 * Example: a first back press at 0 ms sets isExit and shows the hint; a second press before
	 * the timer fires at 2000 ms finishes the activity and ends the process, while a press after
	 * that starts the cycle again.
	 */
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000); 
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_login:
			
			// The number is saved before it is validated, so even a rejected entry overwrites the
			// stored phone.
			SharedPreferences.Editor phoneState = getSharedPreferences(
					"phone", MODE_PRIVATE).edit();
			phoneState.putString("phone", phone.getText().toString());
		
			phoneState.commit();
			// 创建Handler对象 处理UI
			handler = new MsgHandler(LoginActivity.this);
			if(!isMoblie.isMobileNO(phone.getText().toString())){
				Toast.makeText(LoginActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			progressbar.show();
			new Thread(new Runnable() {
				public void run() {
					
					// The button is made clickable again only on the null-response path below; the
					// two success branches finish the activity instead.
					btlogin.setClickable(false);
					// 创建HttpClientUtil
					HttpClientUtil httpclient = new HttpClientUtil();
					JSONObject jsonobj = new JSONObject();
					String url = "http://app.example:9000/user/infobyphone";
					try {
						jsonobj.put("phone", phone.getText());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String res = httpclient.executePost(url,
							jsonobj.toString());
					// Dismissed as soon as the request returns, whatever the result.
					progressbar.dismiss();
					if (res != null) {
						try {
							JSONObject jsonObject = new JSONObject(res);
							// A bizCode of "2000" caches the photo URL and nickname, then opens
							// LoginForgetpwdActivity with the number as loginName.
							if (jsonObject.getString("bizCode").equals("2000")) {
								// 用户头像
								SharedPreferences.Editor Per_photoUrl = getSharedPreferences(
										"Per_photoUrl", MODE_PRIVATE).edit();
								Per_photoUrl.putString("Per_photoUrl", jsonObject.getString("photoUrl").toString());
								Per_photoUrl.commit();
								
								// 用户昵称
								SharedPreferences.Editor nickname = getSharedPreferences(
										"nickname", MODE_PRIVATE).edit();
								nickname.putString("nickname", jsonObject.getString("nickname").toString());
								nickname.commit();
								
								Intent intent = new Intent(LoginActivity.this,
										LoginForgetpwdActivity.class);
								intent.putExtra("loginName", phone.getText().toString());
								progressbar.dismiss();
								startActivity(intent);
								overridePendingTransition(R.anim.new_dync_in_from_right,
										R.anim.new_dync_out_to_left);
								finish();
							}

							// For "3000" the handler gets a message with arg1 of 1, and the number
							// is passed on to the registration screen.
							if (jsonObject.getString("bizCode").equals("3000")) 
							{
								msg = handler.obtainMessage();
								msg.arg1 = 1;
								handler.sendMessage(msg);
								Intent intent = new Intent(LoginActivity.this,
										RegisterActivity.class);
								intent.putExtra("phone", phone.getText().toString());
								startActivity(intent);
								overridePendingTransition(R.anim.new_dync_in_from_right,
										R.anim.new_dync_out_to_left);
								finish();
								
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// Clearing res sends unparseable replies into the same
							// re-enable-and-toast path as a failed request.
							res = null;
						}
					}
					if (res == null) {
						btlogin.setClickable(true);
						Looper.prepare();
						Toast.makeText(getApplicationContext(), "登陆异常", Toast.LENGTH_SHORT).show();
						Looper.myLooper().quit();
						Looper.loop();
					}
				}

			}).start();
			break;
			
		case R.id.wxbt_login:
			// The request goes through the WeChat SDK; onRestart later looks for a "code" extra to
			// continue the flow.
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "WD_APP";
			try {
				WXLogin.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	
	}
	
    /**
     * Hides the WeChat button when the WeChat app is not installed, leaving the phone login as the
     * only path.
     */
    private void isWXinstalled(){
    	if(WXLogin.isWXAppInstalled() == false)
    		wxlogin.setVisibility(View.GONE);
    }
	
}
