package com.glide.kmf.decryption.transformer;

import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;

import com.glide.kmf.commons.KMFKeyWrapper;
import com.glide.kmf.commons.transformer.IKMFTransformer;
import com.glide.kmf.commons.transformer.KMFCipherTransformer;

/**
 * Builds the chain that decrypts one payload body: IV, Base64 when encoded, then the cipher. The
 * mirror of KMFEncryptionTransformerFactory; a chain serves one value.
 */
public class KMFDecryptionTransformerFactory {

	public IKMFTransformer build(final KMFKeyWrapper key, final boolean base64Encoded) {
		final String spec = key.getKMFKeyMetadata().getCipherSpecification();
		if (spec == null) {
			throw new IllegalArgumentException("Cipher cannot be null");
		}
		final Cipher cipher;
		try {
			cipher = Cipher.getInstance(spec);
		} catch (final GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
		IKMFTransformer body = new KMFCipherTransformer(cipher);
		if (base64Encoded) {
			body = new KMFBase64DecodingTransformer(Base64.getUrlDecoder()).then(body);
		}
		return new KMFIvInitializingTransformer(cipher, key).then(body);
	}
}
