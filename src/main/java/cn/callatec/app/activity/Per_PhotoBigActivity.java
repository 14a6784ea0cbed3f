/*
 * Shows a photo full screen and closes on any touch. A bitmap is first decoded from the path
 * stored under "Per_photoUrl". When the launching intent is present, the "bitmap" byte-array extra
 * is decoded instead, replacing it, and that is the image placed in the view.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.callatec.app.utils.CheckHttpUtil;

public class Per_PhotoBigActivity extends Activity {

	private Bitmap bitmap;
	private ProgressDialog dialog;
	private ImageView mBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_per__phono_big);
		CheckHttpUtil.checkhttp(this);
		mBtn = (ImageView) findViewById(R.id.imageBtn);
		Intent photourl = getIntent();
		SharedPreferences sharedPre = getSharedPreferences(
				"Per_photoUrl", MODE_PRIVATE);
		String photo = sharedPre.getString("Per_photoUrl",null);	
		// The file bitmap is only kept in the field; the view is set only inside the intent
		// branch, which replaces this bitmap.
		bitmap= BitmapFactory.decodeFile(photo);

		if (photourl != null) {
			byte[] bis = photourl.getByteArrayExtra("bitmap");
			bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
			mBtn.setImageBitmap(bitmap);
		}

	}

	/**
	 * Any touch that reaches the activity closes it, and returning true marks the event as
	 * handled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		this.finish();
		return true;
	};

}
