package com.glide.kmf.decryption.transformer;

import com.glide.kmf.commons.KMFKeyWrapper;
import com.glide.kmf.commons.util.bytes.KMFBufferUtil;
import com.glide.kmf.commons.util.bytes.KMFByteArrayConsumer;
import com.glide.kmf.commons.util.bytes.KMFIdentifierUtil;
import com.glide.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.Cipher;

import org.slf4j.LoggerFactory;

class KMFIvInitializingTransformer extends AKMFIvInitializingTransformer {
	static {
		CLASS_LOG = LoggerFactory.getLogger(KMFIvInitializingTransformer.class);
	}

	/**
	 * Constructor Method to create a KMFIvInitializingTransformer object. Initializes the prefix length
	 *
	 * @param cipher      cipher provided by the user to perform encryption or decryption
	 * @param keyWrapper    wrapped key on which decryption or encryption is to be applied
	 */
	KMFIvInitializingTransformer(final Cipher cipher, final KMFKeyWrapper keyWrapper) {
		super(cipher, keyWrapper, getPrefixLength(cipher, keyWrapper));
	}

	@Override
	public void transform(final byte[] prefix, final int offset, final int length, final KMFByteArrayConsumer output) {
		if (CLASS_LOG.isDebugEnabled()) {
			CLASS_LOG.debug("class={}, method=transform, operation=begin, prefix={}, offset={}, length={}, output={}",
					getClass().getSimpleName(), KMFIdentifierUtil.generateId(prefix),
					offset, length, KMFIdentifierUtil.generateId(output.toString()));
		}

		if(fKeyWrapper.getKMFKeyMetadata().isEqualityPreserving()) {
			//If input data to decrypt is equality preserved then the ivKey is same as the value passed during encryption
			initCipherWithStaticIV(prefix);
		} else {
			ByteBuffer buf = ByteBuffer.wrap(prefix, offset, length);
			ByteBuffer decoded = Base64.getUrlDecoder().decode(buf);
			KMFBufferUtil.asArray(decoded, this::initCipher /* makes use of method-ref */);
		}
	}

	/**
	 * Method to generate prefix length
	 *
	 * @param cipher     provided by the user to perform encryption or decryption
	 * @param keyWrapper   key on which decryption or encryption is to be applied
	 *
	 * @return          prefix length for a key and cipher
	 */
	private static int getPrefixLength(Cipher cipher, KMFKeyWrapper keyWrapper) {
		Objects.requireNonNull(keyWrapper, "Key passed to the KMFIvInitializingTransformer cannot be null");
		Objects.requireNonNull(cipher, "Cipher passed to KMFIvInitializingTransformer cannot be null");
		final int NO_IV_PREFIX_SIZE = 0;

		return keyWrapper.getKMFKeyMetadata().isEqualityPreserving() ? NO_IV_PREFIX_SIZE :
				StringUtil.base64EncodedLength(cipher.getBlockSize(), true);
	}
}
