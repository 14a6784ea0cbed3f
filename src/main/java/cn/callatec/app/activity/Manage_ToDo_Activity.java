/*
 * Shows the signed-in member's real name, job and company, each read from its own prefs file, and
 * closes on the back button. Missing values show as empty text. Touches that reach the activity
 * hide the soft keyboard.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callatec.app.utils.CheckHttpUtil;

/*
 * 这个class是“待办”
 * */
public class Manage_ToDo_Activity extends Activity implements View.OnClickListener {
	LinearLayout ManageF_back;// 返回
	TextView name1;// 名字
	TextView job1;
	TextView company_name;// 公司

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 一开始就不弹出软键盘
		setContentView(R.layout.activity_manage_to_do);
		CheckHttpUtil.checkhttp(this);// 网络检测

		// 设置名字
		String orgname = getSharedPreferences("name", Context.MODE_PRIVATE).getString("realName", "");
		name1 = (TextView) findViewById(R.id.name1);
		name1.setText(orgname);

		// 设置工作
		String orgjob = getSharedPreferences("job", Context.MODE_PRIVATE).getString("job", "");
		job1 = (TextView) findViewById(R.id.job1);
		// The job is wrapped in parentheses even when empty, so an unset job shows as "()".
		job1.setText("("+orgjob+")");
		//设置公司
		String orgcompany = getSharedPreferences("company", Context.MODE_PRIVATE).getString("company", "");
		company_name = (TextView) findViewById(R.id.company_name);
		company_name.setText(orgcompany);


		ManageF_back = (LinearLayout)findViewById(R.id.ManageF_back);
		ManageF_back.setOnClickListener(this);
	}

	/**
	 * 获取当前触摸屏幕事件 关闭键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard of the focused view, then passes the event on for default handling.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// ManageF_back is the only view registered with this listener, so it is the only case.
		case R.id.ManageF_back:
			finish();
			break;
		}
	}
}
