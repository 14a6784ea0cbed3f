/*
 * Holds ready-made display options for Universal Image Loader, one static field per kind of
 * picture, all created through build when the class is first used. Each option shows one
 * placeholder drawable while loading, for an empty URL and after a failure, and caches in memory
 * and on disk. The options differ only in their placeholder, and RoundIconOption also differs in
 * its circle displayer.
 */
package cn.callatec.app.commons;

import cn.callatec.app.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * Universal Image Loader 的显示选项：加载中、地址为空和加载失败时显示的默认图片，缓存在内存和磁盘中。
 */
public class ImageLoaderOption {

	/** 应用图标（功能管理） */
	public static DisplayImageOptions FunGlOption = build(R.drawable.icon_all, null);
	/** 应用图标（功能） */
	public static DisplayImageOptions FunOption = build(R.drawable.icon_all, null);
	/** 全部分类的图标 */
	public static DisplayImageOptions ItemAllOption = build(R.drawable.icon_all, null);
	/** 分类中的公司图标 */
	public static DisplayImageOptions ItemOption = build(R.drawable.default_img, null);
	/** 管理页的店铺图标 */
	public static DisplayImageOptions ManageFragOption = build(R.drawable.default_img, null);
	/** 个人头像 */
	public static DisplayImageOptions PersonIconOptions = build(R.drawable.avatar_2x, null);
	/** 圆形头像 */
	public static DisplayImageOptions RoundIconOption = build(R.drawable.avatar_2x, new CircleBitmapDisplayer());
	/** 信息圈的图片 */
	public static DisplayImageOptions SinfoOptions = build(R.drawable.default_image, null);
	/** 微生活的商品图片 */
	public static DisplayImageOptions WelifeOptions = build(R.drawable.default_image, null);
	/** 个人主页背景 */
	public static DisplayImageOptions bgOption = build(R.drawable.default_image, null);

	/**
	 * A null displayer falls back to SimpleBitmapDisplayer, which shows the bitmap as it is. For
	 * example, build(R.drawable.avatar_2x, new CircleBitmapDisplayer()) gives the round avatars of
	 * RoundIconOption with avatar_2x as the placeholder.
	 */
	public static DisplayImageOptions build(int defImg, BitmapDisplayer displayer) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defImg)
				.showImageForEmptyUri(defImg)
				.showImageOnFail(defImg)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(displayer != null ? displayer : new SimpleBitmapDisplayer())
				.build();
	}
}
