package com.glide.outbound_http_log;

/**
 * How much of an outbound call is logged.
 */
public enum HTTPLogLevel {
	BASIC;

	/** The level of that name, ignoring case; BASIC for null or an unknown name. */
	public static HTTPLogLevel get(String name) {
		for (HTTPLogLevel level : values()) {
			if (level.name().equalsIgnoreCase(name)) {
				return level;
			}
		}
		return BASIC;
	}
}
