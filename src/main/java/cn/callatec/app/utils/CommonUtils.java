/*
 * Reports whether calls arrive less than one second apart, using one static timestamp shared by
 * every caller in the process.
 */
package cn.callatec.app.utils;

/**
 * 防止快速重复点击
 */
public class CommonUtils {
	private static long lastClickTime;

	/** 距上一次调用不到一秒时返回 true。 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastClickTime < 1000;
		// Updated on every call, including fast ones, so a run of taps keeps counting as fast
		// while each comes within a second of the last. The first call compares against 0 and
		// returns false.
		lastClickTime = time;
		return fast;
	}
}
