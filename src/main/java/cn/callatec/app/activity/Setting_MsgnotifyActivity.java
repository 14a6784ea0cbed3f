/*
 * Binds a switch to the msgNotify preference, where the stored int is 1 for on and 0 for off. The
 * value is read once to set the switch and written again on every change.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import cn.callatec.app.utils.MySwitchButton;

/**
 * 消息通知设置：是否接收新消息通知，保存在 msgNotify 中
 */
public class Setting_MsgnotifyActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_msgnotify);
		findViewById(R.id.ll_msgnotify_back).setOnClickListener(this);
		MySwitchButton switchbutton = (MySwitchButton) findViewById(R.id.msgnotify_switch);
		SharedPreferences sp = getSharedPreferences("msgNotify", MODE_PRIVATE);
		// A missing key defaults to 1, so notifications count as on until the user turns them off.
		switchbutton.setStatus(sp.getInt("msgNotify", 1) == 1 ? MySwitchButton.STATUS.ON : MySwitchButton.STATUS.OFF);
		switchbutton.setOnStatusChangeListener(new MySwitchButton.OnStatusChangeListener() {
			@Override
			public void onChange(MySwitchButton.STATUS status) {
				// Each change is written immediately with commit, which saves synchronously. There
				// is no separate save step, so leaving the page keeps the last state.
				SharedPreferences.Editor e = getSharedPreferences("msgNotify", MODE_PRIVATE).edit();
				e.putInt("msgNotify", status == MySwitchButton.STATUS.ON ? 1 : 0);
				e.commit();
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
