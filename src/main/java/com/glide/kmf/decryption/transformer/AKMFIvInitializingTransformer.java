/*
 * Sits first in a decryption chain. It buffers the first prefixLength bytes of a payload as the IV
 * across content calls, calls transform with them once the last one arrives, and forwards every
 * later byte unchanged. initCipher and initCipherWithStaticIV set the shared Cipher to decrypt
 * with the wrapper's key, choosing GCM or plain IV parameters by the key's mode.
 */
package com.glide.kmf.decryption.transformer;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.glide.kmf.commons.KMFAESEncryptionMode;
import com.glide.kmf.commons.KMFKeyWrapper;
import com.glide.kmf.commons.transformer.IKMFTransformer;
import com.glide.kmf.commons.transformer.KMFTransformationException;
import com.glide.kmf.commons.util.bytes.KMFByteArrayConsumer;
import com.glide.kmf.encryption.transformer.KMFEncryptionTransformerFactory;
import com.glide.script.fencing.Digest;

/**
 * Takes the IV prefix off a payload, hands it to transform (which initialises the cipher), then
 * passes the rest on. With no prefix, transform runs at start.
 */
abstract class AKMFIvInitializingTransformer implements IKMFTransformer {

	private static final byte[] EMPTY = new byte[0];

	protected static Logger CLASS_LOG = LoggerFactory.getLogger(AKMFIvInitializingTransformer.class);

	protected final KMFKeyWrapper fKeyWrapper;
	private final Cipher fCipher;
	private final byte[] fPrefix;
	/**
	 * How many prefix bytes have arrived; reaching fPrefix.length triggers transform.
	 */
	private int fPrefixRead;

	AKMFIvInitializingTransformer(final Cipher cipher, final KMFKeyWrapper keyWrapper, final int prefixLength) {
		fCipher = cipher;
		fKeyWrapper = keyWrapper;
		fPrefix = new byte[prefixLength];
	}

	@Override
	public void start(final KMFByteArrayConsumer output) {
		if (fPrefix.length == 0) {
			// A zero-length prefix leaves nothing to wait for, so transform runs here with an
			// empty IV.
			transform(EMPTY, 0, 0, output);
		}
	}

	@Override
	public void content(final byte[] input, int offset, int length, final KMFByteArrayConsumer output) {
		if (fPrefixRead < fPrefix.length) {
			// E.g. a 16-byte prefix fed 10 then 20 bytes: the first call only stores 10; the
			// second stores 6, calls transform, then forwards the other 14.
			int n = Math.min(fPrefix.length - fPrefixRead, length);
			System.arraycopy(input, offset, fPrefix, fPrefixRead, n);
			fPrefixRead += n;
			offset += n;
			length -= n;
			if (fPrefixRead == fPrefix.length) {
				transform(fPrefix, 0, fPrefix.length, output);
			}
		}
		if (length > 0) {
			output.accept(input, offset, length);
		}
	}

	@Override
	public void finish(final KMFByteArrayConsumer output) {
		// Fewer bytes than the prefix length ever arrived, so transform was never called.
		if (fPrefixRead < fPrefix.length) {
			throw new KMFTransformationException("Encrypted value is too short to hold its IV");
		}
	}

	void initCipher(final byte[] iv, final int offset, final int length) {
		final AlgorithmParameterSpec spec;
		if (KMFAESEncryptionMode.GCM.getModeName().equalsIgnoreCase(fKeyWrapper.getKMFKeyMetadata().getMode())) {
			// GCM takes its tag length from KMFEncryptionTransformerFactory.GCM_MAC_LENGTH; other
			// modes get an IvParameterSpec over the same range.
			spec = new GCMParameterSpec(KMFEncryptionTransformerFactory.GCM_MAC_LENGTH, iv, offset, length);
		} else {
			spec = new IvParameterSpec(iv, offset, length);
		}
		// A copy of the key bytes: the JDK may clear the array it is given.
		final Key key = fKeyWrapper.getKey();
		try {
			fCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getEncoded(), key.getAlgorithm()), spec);
		} catch (final GeneralSecurityException e) {
			// Checked cipher errors are rethrown unchecked with the same message.
			throw new KMFTransformationException(e.getMessage());
		}
	}

	/** The IV of an equality-preserving key: the start of the SHA-256 of the key. */
	void initCipherWithStaticIV(final byte[] unused) {
		try {
			byte[] sha = new Digest().digest(new ByteArrayInputStream(fKeyWrapper.getKey().getEncoded()), Digest.HashingAlgorithm.SHA256);
			// The IV is the first SUPPORTED_IV_LENGTH bytes of the 32-byte hash, so the same key
			// always gives the same IV. The argument is ignored.
			initCipher(sha, 0, KMFEncryptionTransformerFactory.SUPPORTED_IV_LENGTH);
		} catch (final Digest.DigestHashException e) {
			throw new KMFTransformationException(e.getMessage());
		}
	}

	@Override
	public void destroy() {
		// Clears the stored IV; the cipher is left as it is.
		Arrays.fill(fPrefix, (byte) 0);
	}
}
