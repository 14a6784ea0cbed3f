/*
 * Shows the member's nickname, job and company read from prefs, and closes on a click.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * 这个class是等待页面
 * */
public class Manage_WaitActivity extends Activity implements View.OnClickListener {
	TextView name1;// 名字
	TextView job1;// 工作
	TextView company_name;// 公司
	LinearLayout ManageF_back;// 返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_wait);

		// 设置名字
		String nc = getSharedPreferences("nc_name", Context.MODE_PRIVATE).getString("nickname", "");
		name1 = (TextView) findViewById(R.id.name1);
		name1.setText(nc);

		// 设置工作
		String orgjob = getSharedPreferences("job", Context.MODE_PRIVATE).getString("job", "");
		job1 = (TextView) findViewById(R.id.job1);
		job1.setText("(" + orgjob + ")");
		// 设置公司
		String orgcompany = getSharedPreferences("company", Context.MODE_PRIVATE).getString(
				"company", "");
		company_name = (TextView) findViewById(R.id.company_name);
		company_name.setText(orgcompany);

		ManageF_back = (LinearLayout) findViewById(R.id.ManageF_back);
		ManageF_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// finish runs without checking the view id; ManageF_back is the only registered view.
		finish();

	}
}
