/*
 * After every content call fewer than fChunkSize bytes are held, so transformChunk always gets a
 * whole multiple of the chunk size. Only transformRemaining, called from finish, sees a short
 * tail.
 */
package com.glide.kmf.commons.transformer;

import java.util.Arrays;

import com.glide.kmf.commons.util.bytes.KMFByteArrayConsumer;

/**
 * Base64 in parts: content passes whole chunks on and holds the rest back for the next call or
 * for finish, so that the output equals a one-shot transformation.
 */
public abstract class AKMFBase64Transformer implements IKMFTransformer {

	private final int fChunkSize;
	private final byte[] fHeld;
	private int fHeldLength;

	protected AKMFBase64Transformer(int chunkSize) {
		fChunkSize = chunkSize;
		fHeld = new byte[chunkSize];
	}

	protected abstract void transformChunk(byte[] chunk, int offset, int length, KMFByteArrayConsumer output);

	protected abstract void transformRemaining(byte[] chunk, int offset, int length, KMFByteArrayConsumer output);

	@Override
	public void content(byte[] input, int offset, int length, KMFByteArrayConsumer output) {
		if (length == 0) {
			return;
		}
		// With chunk size 4, 2 held bytes and 3 new ones: 2 fill the held chunk, it is
		// transformed, and the last byte becomes the new held tail.
		if (fHeldLength > 0) {
			int fill = Math.min(fChunkSize - fHeldLength, length);
			System.arraycopy(input, offset, fHeld, fHeldLength, fill);
			fHeldLength += fill;
			offset += fill;
			length -= fill;
			if (fHeldLength < fChunkSize) {
				return;
			}
			transformChunk(fHeld, 0, fChunkSize, output);
			fHeldLength = 0;
		}
		// chunkSize must be positive, or the remainder divides by zero.
		int whole = length - length % fChunkSize;
		if (whole > 0) {
			transformChunk(input, offset, whole, output);
		}
		fHeldLength = length - whole;
		System.arraycopy(input, offset + whole, fHeld, 0, fHeldLength);
	}

	@Override
	public void finish(KMFByteArrayConsumer output) {
		if (fHeldLength > 0) {
			transformRemaining(fHeld, 0, fHeldLength, output);
		}
		// Zeroed so no input bytes stay behind after the pass.
		Arrays.fill(fHeld, (byte) 0);
		fHeldLength = 0;
	}
}
