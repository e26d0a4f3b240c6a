package com.glide.util;

/**
 * Settings, read from JVM system properties (-Dname=value).
 */
public class GlideProperties {

	public static String get(String name, String defaultValue) {
		return System.getProperty(name, defaultValue);
	}
}
