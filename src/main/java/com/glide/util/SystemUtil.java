package com.glide.util;

public class SystemUtil {

	/**
	 * The running Java version as a number: "1.x" gives 1 + x/100, "17" gives 17.0.
	 */
	public static double getJavaVersion() {
		String[] parts = System.getProperty("java.specification.version").split("\\.");
		double major = Double.parseDouble(parts[0]);
		return parts.length > 1 ? major + Double.parseDouble(parts[1]) / 100 : major;
	}
}
