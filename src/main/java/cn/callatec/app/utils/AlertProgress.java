/*
 * Dialog that shows the alert_progress layout in the theme the caller supplies. The layout is set
 * in onCreate, so it is applied when the dialog is first shown.
 */
package cn.callatec.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.callatec.app.R;

/**
 * 加载进度框：请求网络时显示，得到应答后关闭。
 */
public class AlertProgress extends Dialog {

	public AlertProgress(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_progress);
	}
}
