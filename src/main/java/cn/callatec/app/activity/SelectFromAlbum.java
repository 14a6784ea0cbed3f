package cn.callatec.app.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 选择照片页
 */
public class SelectFromAlbum extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_from_album);
	}
}
