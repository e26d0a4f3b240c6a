/*
 * Feeds Base64url text through the parent's four-byte chunking into a java.util.Base64 decoder, so
 * each group decodes to up to three bytes that are passed on as they come.
 */
package com.glide.kmf.decryption.transformer;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.Objects;

import com.glide.kmf.commons.transformer.AKMFBase64Transformer;
import com.glide.kmf.commons.util.bytes.KMFBufferUtil;
import com.glide.kmf.commons.util.bytes.KMFByteArrayConsumer;

/**
 * Decodes Base64 given in parts; the sibling of KMFBase64EncodingTransformer.
 */
public class KMFBase64DecodingTransformer extends AKMFBase64Transformer {

	private final Base64.Decoder fDecoder;

	public KMFBase64DecodingTransformer(final Base64.Decoder decoder) {
		super(4); // whole groups of four characters decode on their own
		fDecoder = Objects.requireNonNull(decoder, "Decoder cannot be null");
	}

	@Override
	protected void transformChunk(byte[] chunk, int offset, int length, KMFByteArrayConsumer output) {
		KMFBufferUtil.asArray(fDecoder.decode(ByteBuffer.wrap(chunk, offset, length)), output);
	}

	@Override
	protected void transformRemaining(byte[] chunk, int offset, int length, KMFByteArrayConsumer output) {
		// The tail is decoded alone; e.g. 10 characters decode as two groups plus a 2-character
		// tail. The decoder accepts an unpadded tail of 2 or 3 characters and rejects a single
		// character with IllegalArgumentException.
		transformChunk(chunk, offset, length, output);
	}

	@Override
	public void destroy() {
	}
}
