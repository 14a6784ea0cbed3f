/*
 * Lets the user pick one image from the gallery and hands it back to the caller. The picked
 * content is read fully into memory, written to photo.jpg in the cache directory and saved as
 * Base64 text in the B_picpath preferences. The file path is then returned as the photo_path extra
 * before the screen finishes.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选择照片页
 * 从相册选一张图片：复制到本地文件，Base64 文本存入 B_picpath，结果 photo_path 为文件路径
 */
public class SelectFromAlbum extends Activity implements View.OnClickListener {
	private static final int SELECT_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_from_album);
		findViewById(R.id.select_album).setOnClickListener(this);
		findViewById(R.id.select_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_album:
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, SELECT_PHOTO);
			break;
		case R.id.select_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores results from other requests, cancelled picks and empty intents, and leaves this
		// screen open.
		if (requestCode != SELECT_PHOTO || resultCode != RESULT_OK || data == null
				|| data.getData() == null) {
			return;
		}
		try {
			InputStream is = getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			// Copies in 8 KB chunks until read reports no more bytes, so the whole image ends up
			// in one byte array.
			while ((count = is.read(buffer)) > 0) {
				baos.write(buffer, 0, count);
			}
			is.close();
			byte[] bytes = baos.toByteArray();
			// The fixed name means every pick overwrites the previously cached photo.
			File file = new File(getCacheDir(), "photo.jpg");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.close();
			// NO_WRAP keeps the Base64 text on one line with no line breaks.
			getSharedPreferences("B_picpath", MODE_PRIVATE).edit()
					.putString("B_picpath", Base64.encodeToString(bytes, Base64.NO_WRAP)).commit();
			setResult(RESULT_OK, new Intent().putExtra("photo_path", file.getPath()));
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
		}
	}
}
