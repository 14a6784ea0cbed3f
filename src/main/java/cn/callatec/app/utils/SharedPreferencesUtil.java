/*
 * Declares an empty utility class with no members.
 */
package cn.callatec.app.utils;

public class SharedPreferencesUtil {
}
