/*
 * Lets the user edit a signature text and save it. onCreate fills the field from the "signature_1"
 * preferences, the delete icon clears it, and back hides the keyboard and closes the page. The OK
 * button starts run on a new thread, which posts memberNo and the field text to user/save. Only
 * when bizCode is "2000" does it write that text back to "signature_1" and finish, so the stored
 * value changes only after the server accepts it. Codes "4001" and "3000" show a toast, and a null
 * or unparsable reply leaves the page open.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;

import org.json.JSONObject;

public class Per_Qm_Activity extends Activity implements View.OnClickListener{
	
	LinearLayout signature_back;//返回
	LinearLayout signature_ok;//完成
	EditText extsignature;
	/**
	 * Hidden by the layout until the first tap in the field; after that, the text watcher keeps it
	 * in step with whether the field has text.
	 */
	LinearLayout ivDeleteText;//删除图标
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉默认标题条
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//界面打开时默认键盘不打开
		setContentView(R.layout.activity_qm_per);
		CheckHttpUtil.checkhttp(this);
		signature_back = (LinearLayout)this.findViewById(R.id.signature_back);
		signature_back.setOnClickListener(this);
		signature_ok = (LinearLayout)this.findViewById(R.id.signature_ok);
		signature_ok.setOnClickListener(this);
		
		//获取电子签名
		SharedPreferences sp2 = getSharedPreferences("signature_1", MODE_PRIVATE);
		// Falls back to an empty string when nothing was saved yet, so the field starts blank and
		// the later setSelection(0) stays in range.
		String signature_on = sp2.getString("signature", "");
		
		extsignature = (EditText) this.findViewById(R.id.signature);
		extsignature.setText(signature_on);
		
		//删除签名图标
		ivDeleteText = (LinearLayout) this.findViewById(R.id.ivDeleterealName);
		ivDeleteText.setOnClickListener(this);
		
		extsignature.setCursorVisible(false);// 默认隐藏光标
		extsignature.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						extsignature.requestFocus();
						extsignature.setCursorVisible(true);// 点击后显示光标
						// Shown on tap even when the field is empty; it is hidden only after an
						// edit leaves the text empty.
						ivDeleteText.setVisibility(View.VISIBLE);
						// 对签名输入框添加文本改变监听器
						extsignature.addTextChangedListener(new TextWatcher() {
							public void onTextChanged(CharSequence s, int start,
									int before, int count) {
							}

							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							public void afterTextChanged(Editable s) {
								// 当签名有文本时显示出删除图标
								if (s.length() > 0) {
									ivDeleteText.setVisibility(View.VISIBLE);
								} else {// 反之隐藏
									ivDeleteText.setVisibility(View.GONE);
								}
							}
						});

					}
				});
		// Puts the cursor after the loaded text; the index equals the length of the text just set,
		// so it is always valid.
		extsignature.setSelection(signature_on.length());
		}
		

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {	
			// Runs for touches that no child view consumed, so tapping blank space closes the
			// keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);  //强制隐藏软键盘
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(),
	                     InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(event);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivDeleterealName:
			// If a watcher was attached by an earlier tap, clearing the text makes it hide the
			// delete icon.
			extsignature.setText("");
			break;
		case R.id.signature_back:
			//退出页面时关闭键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);  //强制隐藏软键盘
		    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			finish();
			break;
		case R.id.signature_ok:
			//开启线程请求后台更改数据
			new Thread(run).start();
			break;

		default:
			break;
		}	
	}
	//上传签名。联网
	private Runnable run = new Runnable(){

			@Override
			public void run() {

			HttpClientUtil httpclient=new HttpClientUtil();
			JSONObject jsonobj=new JSONObject();
			String url="http://server.example:9000/user/save";
			try {
				// memberNo falls back to 0 if never stored; a JSON error is only printed, so the
				// post still goes out with whatever fields were added.
				jsonobj.put("memberNo", getSharedPreferences("memberNo", MODE_PRIVATE).getInt("memberNo", 0));
				jsonobj.put("signature", extsignature.getText().toString());
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// On a null reply every branch below is skipped, and the user sees no message.
			String res = httpclient.executePost(url,jsonobj.toString());
			if(res!=null){
				try {
					JSONObject jsonObject = new JSONObject(res);
					// The saved text is read from the field again at this point, so edits made
					// while the request was pending are what get stored.
					if(jsonObject.getString("bizCode").equals("2000")){
						//修改成功，本地保存签名并关闭页面
						SharedPreferences.Editor QM_w=getSharedPreferences("signature_1", MODE_PRIVATE).edit();
						QM_w.putString("signature",  extsignature.getText().toString());
						QM_w.commit();
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);  //强制隐藏软键盘
					    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
						finish();
					}
					if(jsonObject.getString("bizCode").equals("4001")){
						// Gives this worker thread a Looper, because Toast.makeText needs one on a
						// thread that is not the main thread.
						Looper.prepare();   
			            Toast.makeText(getApplicationContext(), "......", Toast.LENGTH_LONG).show();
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
				}										
			}

		}
		
	};
	
}
