/*
 * Shows the current user's name, job and company read from three preference files, with a back
 * control that finishes the activity. Touches the activity receives hide the soft keyboard.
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

//组织报告
public class Manage_Report_Activity extends Activity implements View.OnClickListener{
	 LinearLayout ManageF_back;
	 TextView name1;
	 TextView job1;
	 TextView company_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//设置键盘不自动弹出
		setContentView(R.layout.activity_manage_report);
		CheckHttpUtil.checkhttp(this);//判断网络状态
		// Each value defaults to an empty string, so an unset job is shown as "()".
		String orgname = this.getSharedPreferences("name", Context.MODE_PRIVATE).getString("realName", "");
		name1 = (TextView)findViewById(R.id.name1);
		name1.setText(orgname);
		
		String orgjob = this.getSharedPreferences("job", Context.MODE_PRIVATE).getString("job", "");
		job1 = (TextView)findViewById(R.id.job1);
		job1.setText("("+orgjob+")");
		
		String orgcompany = this.getSharedPreferences("company", Context.MODE_PRIVATE).getString("company", "");
		company_name = (TextView)findViewById(R.id.company_name);
		company_name.setText(orgcompany);
		
		ManageF_back = (LinearLayout)findViewById(R.id.ManageF_back);
		ManageF_back.setOnClickListener(this);
	} 

	/**
	 * Called only for touches not consumed by a child view; it hides the keyboard of the focused
	 * view, if any.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {  
	        /*强制隐藏键盘*/
	    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	    View focus = getCurrentFocus();
	    if (focus != null) {
	        im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	    }

	    return super.onTouchEvent(event);  
	} 
	/**
	 * The back control is the only registered view and it finishes this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ManageF_back:
			finish();
			break;

		default:
			break;
		}
		
	}

	
}
