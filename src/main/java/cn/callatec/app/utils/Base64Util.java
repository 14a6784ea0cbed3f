/*
 * Returns the Base64 text of a string's UTF-8 bytes on a single line, or null when str is null or
 * encoding throws.
 */
package cn.callatec.app.utils;

import android.util.Base64;

/**
 * 密码加密：返回密码的 Base64 文本。
 */
public class Base64Util {

	public static String getEncryptString(String str) {
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
