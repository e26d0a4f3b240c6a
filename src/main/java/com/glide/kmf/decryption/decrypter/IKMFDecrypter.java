package com.glide.kmf.decryption.decrypter;

import com.glide.kmf.commons.util.bytes.KMFByteArrayConsumer;

/**
 * Replaces each encrypted payload in the input by its plaintext and passes all other bytes on.
 */
public interface IKMFDecrypter {

	void decrypt(byte[] input, int offset, int length, KMFByteArrayConsumer output);

	/** Safe to call more than once. */
	void destroy();
}
