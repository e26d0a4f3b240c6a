package com.glide.communications.json;

/**
 * One key and value of a parsed row.
 */
public class Tuple {

	private final String fKey;
	private final String fValue;

	public Tuple(String key, String value) {
		fKey = key;
		fValue = value;
	}

	public String getKey() {
		return fKey;
	}

	public String getValue() {
		return fValue;
	}
}
