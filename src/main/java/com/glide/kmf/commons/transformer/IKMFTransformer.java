package com.glide.kmf.commons.transformer;

import com.glide.kmf.commons.util.bytes.KMFByteArrayConsumer;

/**
 * Transforms a stream of bytes given in parts: start, content any number of times, finish.
 */
public interface IKMFTransformer {

	default void start(KMFByteArrayConsumer output) {
	}

	default void content(byte[] input, int offset, int length, KMFByteArrayConsumer output) {
	}

	default void finish(KMFByteArrayConsumer output) {
	}

	/** The whole transformation of one input. */
	default void transform(byte[] input, int offset, int length, KMFByteArrayConsumer output) {
		start(output);
		content(input, offset, length, output);
		finish(output);
	}

	void destroy();

	/** This transformer, then next on its output. */
	default IKMFTransformer then(IKMFTransformer next) {
		return new KMFChainedTransformer(this, next);
	}

	/** This transformer's start and finish around inner's. */
	default IKMFTransformer wrap(IKMFTransformer inner) {
		return new KMFWrappedTransformer(this, inner);
	}
}
