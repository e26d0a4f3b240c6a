package com.glide.kmf.encryption.transformer;

import com.glide.kmf.commons.KMFKeyWrapper;
import com.glide.kmf.commons.transformer.IKMFTransformer;

public interface IKMFEncryptionTransformerFactory {
    /**
     * Creates a new transformer chained in a particular order necessary for encryption.
     *
     * @param secretKey secretKey to perform encryption with
     * @param base64Encode whether the encrypted output is base64 encoded
     * @return new transformer
     */
    IKMFTransformer build(KMFKeyWrapper secretKey, boolean base64Encode);
}
