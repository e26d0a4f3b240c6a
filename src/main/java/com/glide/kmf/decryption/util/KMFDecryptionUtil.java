package com.glide.kmf.decryption.util;

import com.glide.kmf.commons.util.bytes.KMFBufferBuilder;
import com.glide.kmf.commons.util.bytes.KMFByteArrayConsumer;
import com.glide.kmf.commons.util.bytes.KMFIdentifierUtil;
import com.glide.kmf.decryption.decrypter.IKMFDecrypter;
import com.glide.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Purpose: Provides decryption utility methods.
 */
public class KMFDecryptionUtil {
	private static final Logger CLASS_LOG = LoggerFactory.getLogger(KMFDecryptionUtil.class);

	/**
	 * Decrypts an encrypted byte array using an IKMFDecrypter. The decrypter will be destroyed upon completion of the decryption operation.
	 *
	 * @param encryptedBytes the encrypted byte array
	 * @param off the starting offset in the byte array
	 * @param len the number of bytes to decrypt
	 * @param decrypter the decrypter
	 * @return the decrypted data as a byte array
	 */
	public static byte[] decrypt(final byte[] encryptedBytes, final int off, final int len, final IKMFDecrypter decrypter) {
		return decryptToByteBuffer(encryptedBytes, off, len, decrypter).array();
	}

	/**
	 * Decrypts an encrypted byte array using the given decrypter into a ByteBuffer. The decrypter will be destroyed
	 * upon completion of the decryption operation.
	 *
	 * @param encryptedBytes the encrypted byte array
	 * @param off the starting offset in the byte array
	 * @param len the number of bytes to decrypt
	 * @param decrypter the decrypter
	 * @return the decrypted data as a ByteBuffer
	 */
	private static ByteBuffer decryptToByteBuffer(final byte[] encryptedBytes, final int off, final int len, final IKMFDecrypter decrypter) {
		final KMFBufferBuilder bos = new KMFBufferBuilder();
		final KMFByteArrayConsumer out = bos::write;

		decrypter.decrypt(encryptedBytes, off, len, out);
		byte[] result = bos.buildArray();

		ByteBuffer byteBuffer = ByteBuffer.allocate(result.length);

		byteBuffer.put(result).flip();

		decrypter.destroy();
		return byteBuffer;
	}

	/**
	 * Decrypts a string using the given decrypter. The decrypter will be destroyed upon completion of the decryption operation.
	 *
	 * @param encryptedString the string to decrypt
	 * @param decrypter the decrypter object
	 * @return the decrypted string
	 */
	public static String decrypt(final String encryptedString, final IKMFDecrypter decrypter) {
		Objects.requireNonNull(decrypter, "The decrypter provided to DecryptionUtil cannot be null");
		if (encryptedString == null) return null;
		if (CLASS_LOG.isDebugEnabled()) {
			CLASS_LOG.debug("class=DecryptionUtil, method=decrypt, input={}, decrypter={}",
					KMFIdentifierUtil.generateId(encryptedString), decrypter.getClass().getSimpleName());
		}

		final byte[] serviceInputBytes = StringUtil.toBytes(encryptedString);
		final byte[] outputBytes = decrypt(serviceInputBytes, decrypter);
		decrypter.destroy();
		return StringUtil.fromBytes(outputBytes);
	}

	/**
	 * Decrypts a byte array using the given decrypter. The decrypter will be destroyed upon completion of the decryption operation.
	 *
	 * @param bytes the bytes to decrypt
	 * @param decrypter the decrypter object
	 * @return the decrypted bytes
	 */
	public static byte[] decrypt(final byte[] bytes, final IKMFDecrypter decrypter) {
		return decrypt(bytes, 0 /* off */, bytes.length /* len */, decrypter);
	}

	public static ByteBuffer decryptToByteBuffer(final byte[] bytes, final IKMFDecrypter decrypter) {
		return decryptToByteBuffer(bytes, 0 /* off */, bytes.length /* len */, decrypter);
	}
}
