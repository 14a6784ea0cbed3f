package cn.callatec.app.utils;

import android.content.Context;

import cn.callatec.app.commons.ImageLoaderOption;

/**
 * 用户头像（圆形）
 */
public class PeopleImageLoader extends UrlImageLoader {

	public PeopleImageLoader(Context context) {
		super(ImageLoaderOption.RoundIconOption);
	}
}
