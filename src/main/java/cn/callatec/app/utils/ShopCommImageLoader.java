package cn.callatec.app.utils;

import android.content.Context;

import cn.callatec.app.R;
import cn.callatec.app.commons.ImageLoaderOption;

/**
 * 店铺和商品图片
 */
public class ShopCommImageLoader extends UrlImageLoader {

	public ShopCommImageLoader(Context context) {
		super(ImageLoaderOption.build(R.drawable.default_img, null));
	}
}
