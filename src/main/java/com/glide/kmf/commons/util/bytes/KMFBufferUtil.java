package com.glide.kmf.commons.util.bytes;

import java.nio.ByteBuffer;

public class KMFBufferUtil {

	/** Passes the buffer's remaining bytes to the consumer, as its own array where it has one. */
	public static void asArray(ByteBuffer buffer, KMFByteArrayConsumer consumer) {
		if (buffer.hasArray()) {
			consumer.accept(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
		} else {
			byte[] copy = new byte[buffer.remaining()];
			buffer.duplicate().get(copy);
			consumer.accept(copy, 0, copy.length);
		}
	}
}
