package cn.callatec.app.utils;

import android.content.Context;

import cn.callatec.app.commons.ImageLoaderOption;

/**
 * 用户头像（不裁成圆形）
 */
public class NotRoundPeopleIconImageLoader extends UrlImageLoader {

	public NotRoundPeopleIconImageLoader(Context context) {
		super(ImageLoaderOption.PersonIconOptions);
	}
}
