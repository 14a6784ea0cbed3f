package cn.callatec.app.utils;

import android.content.Context;

import cn.callatec.app.commons.ImageLoaderOption;

/**
 * 信息圈的图片
 */
public class SinfoMainImgLoader extends UrlImageLoader {

	public SinfoMainImgLoader(Context context) {
		super(ImageLoaderOption.SinfoOptions);
	}
}
