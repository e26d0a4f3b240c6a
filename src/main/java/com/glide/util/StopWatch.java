package com.glide.util;

/**
 * A stop watch that starts when it is made.
 */
public class StopWatch extends org.apache.commons.lang3.time.StopWatch {

	public StopWatch() {
		start();
	}
}
