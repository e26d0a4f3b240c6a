package com.glide.util;

/**
 * String helpers shared by the library.
 */
public class StringUtil {

	protected StringUtil() {
	}

	/** True for null or "" (no trim). */
	public static boolean nil(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean notNil(String s) {
		return !nil(s);
	}
}
