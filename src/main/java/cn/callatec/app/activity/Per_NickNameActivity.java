/*
 * Lets the user change their nickname. The field is pre-filled from the "nickname" preferences,
 * and the cursor and clear control appear once the field is tapped. Save posts the stored member
 * number and the field text on a worker thread. Only bizCode "2000" writes the value back under
 * the same key and closes the screen. "3000" shows a toast, and any other code, or no response,
 * does nothing.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;

import org.json.JSONObject;

public class Per_NickNameActivity extends Activity implements OnClickListener {
	LinearLayout nickname_back;
	LinearLayout nickname_ok;
	EditText extname;
	LinearLayout ivDeleteText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView; it removes the title bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The keyboard stays closed until the user focuses the field.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_per__nick_name);
		CheckHttpUtil.checkhttp(this);

		nickname_back = (LinearLayout) this.findViewById(R.id.nickname_back);
		nickname_back.setOnClickListener(this);

		nickname_ok = (LinearLayout) this.findViewById(R.id.nickname_ok);
		nickname_ok.setOnClickListener(this);

		ivDeleteText = (LinearLayout) this.findViewById(R.id.ivDeletenickName);
		ivDeleteText.setOnClickListener(this);
		// A successful save writes this same file and key, so the field reflects the last nickname
		// the server accepted, or is empty before the first save.
		SharedPreferences accountSp = getSharedPreferences("nickname", MODE_PRIVATE);

		String pername = accountSp.getString("nickname", "");
		extname = (EditText) this.findViewById(R.id.nickName);
		extname.setText(pername);
		// 设置不显示光标
		extname.setCursorVisible(false);
		// Tapping turns on focus, the cursor and the clear control. Every tap adds one more
		// TextWatcher, and each one hides the control when the text becomes empty.
		extname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				extname.requestFocus();
				extname.setCursorVisible(true);
				ivDeleteText.setVisibility(View.VISIBLE);


				// 设置中,统一 获取焦点 显示 “清空所有”

				extname.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// For example, typing "A" gives a length of 1, which shows the control;
						// clearing back to "" gives 0, which hides it.
						if (s.length() > 0) {
							// 文本输入框不为空时显示
							ivDeleteText.setVisibility(View.VISIBLE);
						} else {
							ivDeleteText.setVisibility(View.GONE);
						}
					}
				});
			}
		});
		// The caret is placed at the end of the pre-filled nickname, at index 0 when it is empty.
		extname.setSelection(pername.length());

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A touch that no child view consumes closes the keyboard; one opened with SHOW_FORCED
		// stays because of HIDE_NOT_ALWAYS.
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		return super.onTouchEvent(event);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The keyboard is hidden before finishing so it does not linger over the previous screen.
		case R.id.nickname_back:
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
			this.finish();
			break;
		case R.id.nickname_ok:
			// The POST blocks, so it runs on its own thread; a second tap sends a second request.
			new Thread((new Runnable() {
				public void run() {
					HttpClientUtil httpclient = new HttpClientUtil();
					JSONObject jsonobj = new JSONObject();
					String url = "http://app.example:9000/user/save";

					try {
						// 0 is sent when no member number was ever stored in the "memberNo"
						// preferences.
						jsonobj.put("memberNo",
								getSharedPreferences("memberNo", MODE_PRIVATE).getInt(
										"memberNo", 0));
						jsonobj.put("nickname", extname.getText().toString());

					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// A null response ends the thread without any feedback.
					String res = httpclient.executePost(url, jsonobj.toString());
					if (res != null) {
						try {
							JSONObject jsonObject = new JSONObject(res);
							// On success the current field text is saved locally, so reopening the
							// screen shows it.
							if (jsonObject.getString("bizCode").equals("2000")) {
								SharedPreferences NcName = getSharedPreferences(
										"nickname", MODE_PRIVATE);
								SharedPreferences.Editor editor = NcName.edit();
								editor.putString("nickname", extname.getText()
										.toString());
								editor.commit();
								InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								inputMethodManager.hideSoftInputFromWindow(
										getWindow().getDecorView().getWindowToken(), 0);
								
								finish();
							}
							// There is no branch for "4001" here, so that code, like any other
							// unknown code, leaves the screen open with no message.
							if (jsonObject.getString("bizCode").equals("3000")) {
								// The worker thread needs a Looper for Toast. quit() runs before
								// loop(), so loop() returns right away and the thread finishes.
								Looper.prepare();
								Toast.makeText(getApplicationContext(), "异常",
										Toast.LENGTH_LONG).show();
								Looper.myLooper().quit();
								Looper.loop();
							}
						} catch (Exception e) {
							// Malformed JSON or a missing bizCode lands here and is only logged.
							e.printStackTrace();
						}
					}
				}
			})).start();
			break;
		case R.id.ivDeletenickName:
			// Setting empty text lets any attached watcher hide the clear control.
			extname.setText("");
			break;
		default:
			break;
		}

	}
}
