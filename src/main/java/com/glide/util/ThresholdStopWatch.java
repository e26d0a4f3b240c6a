package com.glide.util;

/**
 * A stop watch that logs a warning only when the time it measured passes a threshold.
 */
public class ThresholdStopWatch extends StopWatch {

	private static final long THRESHOLD_MS = 1000;

	public void log(String what, String detail) {
		long time = getTime();
		if (time > THRESHOLD_MS) {
			Log.warn(what + " took " + time + " ms: " + detail);
		}
	}
}
