/*
 * Shows one image full screen. initView reads the URL from the imgResUrl extra and hands it, with
 * the ImageView, to ImgResImgLoader to fill the view. Tapping the img_fullscreen_quit layout
 * finishes the activity.
 */
package cn.callatec.app.activity.sinfo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.callatec.app.activity.R;
import cn.callatec.app.utils.ImgResImgLoader;

public class GetImgResActivity extends Activity {

	ImgResImgLoader imageLoader;
	LinearLayout fullScreen;
	ImageView imgRes;
	Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_img_res);
		initView();
	}
	private void initView(){
		imageLoader = new ImgResImgLoader(getApplicationContext());
		fullScreen = (LinearLayout) findViewById(R.id.img_fullscreen_quit);
		fullScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetImgResActivity.this.finish();
			}
		});
		imgRes = (ImageView) findViewById(R.id.img_resouce);
		// A missing extra gives a null URL, which is passed to the loader as is.
		String imgUrl = getIntent().getStringExtra("imgResUrl");
		imageLoader.DisplayImage(imgUrl, imgRes);
	}
}
