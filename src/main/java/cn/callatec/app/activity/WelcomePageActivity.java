/*
 * Shows the welcome layout. On the start button it opens the login page with a slide transition
 * and finishes itself, so Back from login does not return here.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 首次启动的欢迎页，点击“立即体验”进入登录页面
 */
public class WelcomePageActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_page);
		findViewById(R.id.bt_welcome_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(WelcomePageActivity.this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
		finish();
	}
}
