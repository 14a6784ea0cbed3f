package cn.callatec.app.utils;

import android.content.Context;

import cn.callatec.app.R;
import cn.callatec.app.commons.ImageLoaderOption;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 通讯录中的头像（圆角）
 */
public class Job_ImageLoader extends UrlImageLoader {

	public Job_ImageLoader(Context context) {
		super(ImageLoaderOption.build(R.drawable.icon_avatar_def_man, new RoundedBitmapDisplayer(12)));
	}
}
