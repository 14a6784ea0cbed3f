package cn.callatec.app.utils;

import android.content.Context;

import cn.callatec.app.commons.ImageLoaderOption;

/**
 * 信息圈中查看的原图
 */
public class ImgResImgLoader extends UrlImageLoader {

	public ImgResImgLoader(Context context) {
		super(ImageLoaderOption.SinfoOptions);
	}
}
