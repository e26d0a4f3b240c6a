package com.glide.io;

/**
 * Progress reporting for streams that are copied.
 */
public class StreamMonitor {

	/** Told how many bytes were read so far, of a total (-1 when unknown). */
	public interface ProgressListener {
		void progress(long read, long total);
	}
}
