/*
 * Reports whether an active, connected network exists. When the connectivity service or the active
 * network is missing, or the network is not connected, it shows a short toast and returns false.
 */
package cn.callatec.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络检测：没有可用的网络连接时提示用户。
 */
public class CheckHttpUtil {

	public static boolean checkhttp(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Toast.makeText(context, "网络连接不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
