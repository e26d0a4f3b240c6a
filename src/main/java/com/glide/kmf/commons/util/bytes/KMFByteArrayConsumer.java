package com.glide.kmf.commons.util.bytes;

/**
 * Receives a range of bytes.
 */
@FunctionalInterface
public interface KMFByteArrayConsumer {
	void accept(byte[] arr, int off, int len);
}
