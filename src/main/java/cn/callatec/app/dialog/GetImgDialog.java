/*
 * Shows one image from a URL in a full-screen dialog. ImgResImgLoader starts loading it during
 * construction, and taps on either the background or the image go to one listener.
 */
package cn.callatec.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.callatec.app.activity.R;
import cn.callatec.app.utils.ImgResImgLoader;

/**
 * 全屏显示一张图片（同GetImgResActivity）。点击任意处调用设置的取消监听。
 */
public class GetImgDialog extends Dialog {
	private LinearLayout fullScreen;
	private ImageView imgRes;

	public GetImgDialog(Context context, String imgUrl) {
		super(context, R.style.customer_dialog);
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.get_img_dialog, null);
		fullScreen = (LinearLayout) mView.findViewById(R.id.get_img_quit);
		imgRes = (ImageView) mView.findViewById(R.id.get_img_res);
		new ImgResImgLoader(context.getApplicationContext()).DisplayImage(imgUrl, imgRes);
		setContentView(mView);
	}

	/**
	 * Until this is called, taps do nothing. The dialog does not close itself, so the listener
	 * should dismiss it.
	 */
	public void setOnImgCancelListener(View.OnClickListener listener) {
		fullScreen.setOnClickListener(listener);
		imgRes.setOnClickListener(listener);
	}
}
