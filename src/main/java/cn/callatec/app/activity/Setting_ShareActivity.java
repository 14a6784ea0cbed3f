/*
 * Builds an invitation text from the app name and a download address. It shows that text and hands
 * the same text to the system share chooser when the invite button is pressed.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 邀请好友：把应用的下载地址分享给好友
 */
public class Setting_ShareActivity extends Activity implements View.OnClickListener {

	/**
	 * Built once in onCreate, so the displayed text and the shared text are always identical.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_share);
		content = "我在用" + getString(R.string.app_name)
				+ "，邀请你一起来！下载地址：http://download.example/download/app/app_beta.apk";
		((TextView) findViewById(R.id.tv_share_content)).setText(content);
		findViewById(R.id.ll_share_back).setOnClickListener(this);
		findViewById(R.id.bt_share_invite).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_share_invite:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, content);
			// createChooser makes the system ask which app to share with every time.
			startActivity(Intent.createChooser(intent, "邀请好友"));
			break;
		// Only the back view and the invite button are registered, so any other id here means
		// back.
		default:
			finish();
			break;
		}
	}
}
