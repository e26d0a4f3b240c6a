package com.glide.kmf.commons.util.bytes;

import java.util.Arrays;

/**
 * A growable byte buffer. build hands its array over and forgets it; clear and close wipe what
 * it still holds.
 */
public class KMFBufferBuilder implements AutoCloseable {

	private byte[] fBuffer;
	private int fSize;

	public KMFBufferBuilder() {
		this(256);
	}

	public KMFBufferBuilder(int capacity) {
		fBuffer = new byte[capacity];
	}

	public void write(byte[] arr, int off, int len) {
		if (len == 0) {
			return;
		}
		if (fSize + len > fBuffer.length) {
			byte[] grown = Arrays.copyOf(fBuffer, Math.max(fSize + len, fBuffer.length * 2));
			Arrays.fill(fBuffer, (byte) 0);
			fBuffer = grown;
		}
		System.arraycopy(arr, off, fBuffer, fSize, len);
		fSize += len;
	}

	public int size() {
		return fSize;
	}

	/** Hands the held bytes to the consumer, which may keep the array; the builder is then empty. */
	public void build(KMFByteArrayConsumer consumer) {
		byte[] buffer = fBuffer;
		int size = fSize;
		fBuffer = new byte[0];
		fSize = 0;
		consumer.accept(buffer, 0, size);
	}

	/** A copy of exactly the held bytes. */
	public byte[] buildArray() {
		return Arrays.copyOf(fBuffer, fSize);
	}

	public void clear() {
		Arrays.fill(fBuffer, (byte) 0);
		fSize = 0;
	}

	@Override
	public void close() {
		clear();
	}
}
