package cn.callatec.app.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用保存的数据
 */
public class DataCleanManager {

	/** 清除本应用所有的 SharedPreferences（/data/data/包名/shared_prefs）。 */
	public static void cleanSharedPreference(Context context) {
		File[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (name.endsWith(".xml")) {
				context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE)
						.edit().clear().commit();
			}
		}
	}
}
