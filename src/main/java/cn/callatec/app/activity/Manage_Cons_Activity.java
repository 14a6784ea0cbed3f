/*
 * Shows the current user's nickname, job and company, each read from its own SharedPreferences
 * file that other screens write, and closes when the back bar is tapped.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callatec.app.utils.CheckHttpUtil;

/**
 * 该类为顾问信息的页面
 * 
 */
public class Manage_Cons_Activity extends Activity implements View.OnClickListener {
	TextView name1;
	TextView job1;
	LinearLayout ManageF_back;
	TextView company_name;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_manage_cons);
		
		CheckHttpUtil.checkhttp(this);
		
		//获取名字
		String nickname = getSharedPreferences("nc_name", Context.MODE_PRIVATE).getString("nickname", "");
		name1=(TextView) findViewById(R.id.name1);
		name1.setText(nickname);
		
		
		//获取工作
		String orgjob = getSharedPreferences("job", Context.MODE_PRIVATE).getString("job", "");
		job1=(TextView) findViewById(R.id.job1);
		// The job is always wrapped in parentheses, so a missing value still shows "()".
		job1.setText("("+orgjob+")");
		
		//获取公司
		String org_company = getSharedPreferences("company", Context.MODE_PRIVATE).getString("company", "");
		company_name=(TextView) findViewById(R.id.company_name);
		company_name.setText(org_company);

		
		ManageF_back=(LinearLayout) findViewById(R.id.ManageF_back);
		ManageF_back.setOnClickListener(this);
	}

	

	@Override
	public void onClick(View v) {
		
		// Only the back bar registers this listener, so every click here finishes the activity.
		finish();

	
	}

}
