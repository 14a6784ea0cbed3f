/*
 * Fetches version info from a fixed server address and shows a dialog that cannot be cancelled and
 * offers a download. checkUpdateInfo makes the network call on the caller's thread, then posts the
 * dialog to the main looper. One button opens the download URL in a viewer. The other continues to
 * LoginActivity and closes the current activity.
 */
package cn.callatec.app.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.callatec.app.activity.LoginActivity;
import cn.callatec.app.utils.HttpClientUtil;

import org.json.JSONObject;

/**
 * 版本更新：服务器上有新版本时提示用户，可以下载新版本，也可以继续使用。
 */
public class UpdateManager {

	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/** 在工作线程中调用：取服务器的版本信息，在界面线程上弹出提示。 */
	public void checkUpdateInfo() {
		HttpClientUtil httpclient = new HttpClientUtil();
		// Posts with a null body. A null or malformed reply throws inside the try below, which
		// leaves version empty and url null.
		String res = httpclient.executePost("http://app-server.example:9000/system/version/android", null);
		String version = "";
		String url = null;
		try {
			JSONObject jsonObject = new JSONObject(res);
			version = jsonObject.optString("version");
			// The null fallback keeps url null when the key is absent, and a null url hides the
			// download button.
			url = jsonObject.optString("url", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For example, version "2.1" puts "2.1" into the message. After a failure the message is
		// still shown, with no version in it.
		final String message = "发现新版本 " + version + "，是否下载更新？";
		final String downloadUrl = url;
		// A main-looper handler lets the dialog be built on the UI thread even though the request
		// ran on another thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showNoticeDialog(message, downloadUrl);
			}
		});
	}

	private void showNoticeDialog(String message, final String downloadUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(message);
		// Back and outside taps do not close the dialog, so the user must pick one of the buttons.
		builder.setCancelable(false);
		if (downloadUrl != null) {
			builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Opens the URL with ACTION_VIEW, which hands it to whatever app handles that
					// address.
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
				}
			});
		}
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Continues to LoginActivity. The current screen is finished only when mContext is
				// an Activity.
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
				if (mContext instanceof Activity) {
					((Activity) mContext).finish();
				}
			}
		});
		builder.create().show();
	}
}
