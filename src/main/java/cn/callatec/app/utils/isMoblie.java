package cn.callatec.app.utils;

import java.util.regex.Pattern;

/**
 * 手机号码、邮箱地址的格式验证
 */
public class isMoblie {

	public static boolean isMobileNO(String mobiles) {
		return Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$")
				.matcher(mobiles).matches();
	}

	public static boolean isEmailAddress(String email) {
		return Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$")
				.matcher(email).matches();
	}
}
