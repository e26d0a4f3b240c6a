package com.glide.kmf.encryption.encrypter;

import com.glide.kmf.commons.transformer.IKMFTransformer;

/**
 * Purpose: Marker interface for a KMF Encrypter.
 */
public interface IKMFEncrypter extends IKMFTransformer {
}
