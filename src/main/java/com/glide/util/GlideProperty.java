package com.glide.util;

/**
 * One setting with its default, read live from the JVM system properties on every call.
 */
public class GlideProperty {

	private final String fName;
	private final String fDefault;

	public GlideProperty(String name) {
		this(name, (String) null);
	}

	public GlideProperty(String name, boolean defaultValue) {
		this(name, Boolean.toString(defaultValue));
	}

	public GlideProperty(String name, int defaultValue) {
		this(name, Integer.toString(defaultValue));
	}

	private GlideProperty(String name, String defaultValue) {
		fName = name;
		fDefault = defaultValue;
	}

	/** The value, or the default (null when there is none). */
	public String getValue() {
		return GlideProperties.get(fName, fDefault);
	}

	public boolean isTrue() {
		return Boolean.parseBoolean(getValue());
	}

	public boolean isFalse() {
		return !isTrue();
	}

	public int getInt() {
		return Integer.parseInt(getValue().trim());
	}

	/** Hook for subclasses that act when the setting changes. */
	public void notify(String propertyName, String changedFrom, String changedTo) {
	}
}
