/*
 * Sends free-text feedback. The send button rejects an empty field; otherwise a worker thread
 * posts the member number and the text to the feedback endpoint. It then toasts a thank-you on
 * bizCode "2000" or an error on "3000", and the screen stays open after sending.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFeedbackActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout back;
	private LinearLayout send;
	private EditText feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_feedback);
		CheckHttpUtil.checkhttp(this);
		back = (LinearLayout) findViewById(R.id.feedback_back);
		back.setOnClickListener(this);
		send = (LinearLayout) findViewById(R.id.ll_send_feedback);
		send.setOnClickListener(this);
		feedback = (EditText) findViewById(R.id.et_feedback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_back:
			finish();
			break;
		case R.id.ll_send_feedback:
			// Only the length is checked, so whitespace-only text still passes.
			if(feedback.getText().length()==0){
				Toast.makeText(this, "还没有输入任何内容哦~", Toast.LENGTH_SHORT).show();
			}else{
			new Thread(new Runnable() {

				@Override
				public void run() {
					HttpClientUtil httpclient = new HttpClientUtil();
					JSONObject jsonobj = new JSONObject();
					String url = "http://api.server.example:9000/system/feedback";
					SharedPreferences sharedPreferences = getSharedPreferences(
							"memberNo", MODE_PRIVATE);
					try {
						// memberNo goes in as an int here, defaulting to 0 when nothing was
						// stored.
						jsonobj.put("memberNo", sharedPreferences.getInt(
								"memberNo", 0));
						// The Editable itself is put, so its text is read only when the object is
						// serialized on the worker thread.
						jsonobj.put("content", feedback.getText());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String res = httpclient.executePost(url, jsonobj.toString());
					// String.valueOf logs "null" instead of throwing when the request gives no
					// response.
					Log.i("feedback", String.valueOf(res));
					if (res != null) {
						try {
							JSONObject jsonObject = new JSONObject(res);

							if (jsonObject.getString("bizCode").equals("2000")) {
								// The looper prepared here lets the Toast be built on this worker
								// thread, and quitting before loop lets the thread end right
								// after.
								Looper.prepare();
								Toast.makeText(getApplicationContext(),
										"感谢您的宝贵意见~", Toast.LENGTH_LONG).show();
								Looper.myLooper().quit();
								Looper.loop();
							}
							if (jsonObject.getString("bizCode").equals("3000")) {
								Looper.prepare();
								Toast.makeText(getApplicationContext(),
										"好像出了点小差错哦~", Toast.LENGTH_LONG).show();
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

}
