/*
 * Shows the app name, and the version name read from the package manager for this app's own
 * package, with a back control that closes the page.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于我们：应用名称和版本号
 */
public class Setting_AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		findViewById(R.id.ll_about_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_about_name)).setText(R.string.app_name);
		// If the package lookup throws, the exception is only printed, and the version view keeps
		// the text the layout gives it.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tv_about_version)).setText("版本号 V " + version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
