package com.glide.util;

/**
 * One setting with its default, read live from the JVM system properties on every call.
 */
public class GlideProperty {

	private final String fName;
	private final String fDefault;

	public GlideProperty(String name, int defaultValue) {
		fName = name;
		fDefault = Integer.toString(defaultValue);
	}

	public String getValue() {
		return GlideProperties.get(fName, fDefault);
	}

	public int getInt() {
		return Integer.parseInt(getValue().trim());
	}
}
