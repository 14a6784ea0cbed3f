package cn.callatec.app.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * 在界面线程上提示工作线程发来的消息：arg1 = 1 表示该手机号还没有注册。
 */
public class MsgHandler extends Handler {
	private Activity activity;

	public MsgHandler(Activity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.arg1 == 1) {
			Toast.makeText(activity.getApplicationContext(), "该手机号尚未注册，请先注册",
					Toast.LENGTH_SHORT).show();
		}
	}
}
