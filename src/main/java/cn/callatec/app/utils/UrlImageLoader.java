package cn.callatec.app.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载的共同部分：在工作线程中下载并缓存，再显示到 ImageView；
 * 地址为空或加载失败时显示默认图片。各个 XxxImageLoader 只给出自己的显示选项。
 */
public class UrlImageLoader {
	private DisplayImageOptions options;

	protected UrlImageLoader(DisplayImageOptions options) {
		this.options = options;
	}

	public void DisplayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
