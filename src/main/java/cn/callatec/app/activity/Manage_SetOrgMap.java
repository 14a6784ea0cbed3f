/*
 * Shows the organization location layout and wires only a back control. It finishes without
 * setting any result, so the page that opened it receives nothing back.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/*
 * 机构位置页面：显示机构所在位置，不向创建机构页返回数据
 * */
public class Manage_SetOrgMap extends Activity implements View.OnClickListener {
	LinearLayout orgMap_back;// 返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_set_org_map);

		orgMap_back = (LinearLayout) findViewById(R.id.orgMap_back);
		orgMap_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click that reaches here closes the page, since the back view is the only one given
		// this listener.
		finish();
	}
}
