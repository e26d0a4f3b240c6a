package com.glide.kmf.encryption.encrypter;

import com.glide.kmf.commons.transformer.IKMFTransformer;
import com.glide.kmf.commons.transformer.KMFChainedTransformer;
import com.glide.kmf.commons.transformer.KMFIdentityTransformer;

/**
 * Purpose: The KMFEncrypter privately wraps the KMFEncryptingTransformer with a generic IKMFTransformer object hidden
 * behind an interface (IKMFEncrypter).
 */
class KMFEncrypter extends KMFChainedTransformer implements IKMFEncrypter {
    /**
     * Creates a KMFEncrypter object.
     * @param encryptionChain the actual encryption logic, for example {@link com.glide.kmf.encryption.transformer.KMFEncryptingTransformer}
     */
    KMFEncrypter(final IKMFTransformer encryptionChain) {
        super(new KMFIdentityTransformer(), encryptionChain);
    }
}
