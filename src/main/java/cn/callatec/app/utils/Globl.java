/*
 * Holds one static map from integer keys to flags that is shared process-wide; it stays null until
 * some code assigns it.
 */
package cn.callatec.app.utils;

import java.util.HashMap;

public class Globl {
	public static HashMap<Integer, Boolean> map;
}
