package com.glide.util;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Settings, read from JVM system properties (-Dname=value).
 */
public class GlideProperties {

	/** The value, or null when unset. */
	public static String get(String name) {
		return System.getProperty(name);
	}

	public static String get(String name, String defaultValue) {
		return System.getProperty(name, defaultValue);
	}

	/** False when unset. */
	public static boolean getBoolean(String name) {
		return Boolean.parseBoolean(get(name));
	}

	/** 0 when unset. */
	public static int getInt(String name) {
		return getInt(name, 0);
	}

	/** The default when unset or not a number. */
	public static int getInt(String name, int defaultValue) {
		return NumberUtils.toInt(get(name), defaultValue);
	}
}
