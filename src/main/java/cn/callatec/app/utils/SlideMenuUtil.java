/*
 * Holds the labels for role menu items as static strings, plus a counter kept on each instance.
 */
package cn.callatec.app.utils;

public class SlideMenuUtil {
    public static String ITEM_HY = "会员";
    public static String ITEM_TYS = "供应商";
    public static String ITEM_YYS = "经销商";
    public static String ITEM_DLS = "代理商";
    public static String ITEM_ZG = "掌柜";
    public int count = 0;

}
