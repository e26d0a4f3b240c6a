package com.glide.kmf.encryption.encrypter;

import com.glide.kmf.commons.KMFKeyWrapper;
import com.glide.kmf.commons.meta.KMFTagMap;
import com.glide.kmf.commons.transformer.IKMFTransformer;
import com.glide.kmf.encryption.meta.KMFMetadataBuilder;
import com.glide.kmf.encryption.transformer.KMFEncryptingTransformer;
import com.glide.kmf.encryption.transformer.KMFEncryptionTransformerFactory;
import com.glide.kmf.encryption.transformer.SkipNullKMFEncryptingTransformer;

/**
 * Purpose: A factory for generating an encrypter which can encrypt value using the KMF passage.
 *
 */
public class KMFEncrypterFactory {
    /**
     * Returns an IKMFEncrypter with specified KMFTagMap and KMFKeyWrapper. isAttachment flag is set to false and
     * skipNull is set to true so null values are skipped
     *
     * @param keyWrapper   a KMFKeyWrapper wrapping the key that should be used for this encrypter
     * @param kmfTagMap the KMF Transformer configuration
     * @return an IKMFEncrypter that contains base64 encoded values in metadata wrapper
     */
    public static IKMFEncrypter getSymmetricEncrypter(final KMFKeyWrapper keyWrapper, final KMFTagMap kmfTagMap) {
        return getSymmetricEncrypter(keyWrapper, kmfTagMap, false, true);
    }

    /**
     * Returns an IKMFEncrypter with specified Key, KMFTagMap, isAttachment flag and skipNull flag.
     *
     * @param keyWrapper   a KMFKeyWrapper wrapping the key that should be used for this encrypter
     * @param kmfTagMap the KMF Transformer configuration
     * @param isAttachment isAttachment flag to indicate if what is being encrypted is an attachment.
     * @param skipNull boolean flag indicates if null values should be transformed or skipped
     *
     * @return an IKMFEncrypter
     */
    public static IKMFEncrypter getSymmetricEncrypter(final KMFKeyWrapper keyWrapper, final KMFTagMap kmfTagMap, boolean isAttachment, boolean skipNull) {
        final KMFMetadataBuilder kmfMetadataBuilder = new KMFMetadataBuilder(keyWrapper.getKMFKeyMetadata().getKeyId(),!isAttachment);
        IKMFTransformer transformerChain = new KMFEncryptionTransformerFactory().build(keyWrapper, !isAttachment);

        IKMFTransformer encryptingTransformer;
        if (skipNull) {
            encryptingTransformer = new SkipNullKMFEncryptingTransformer(kmfMetadataBuilder, transformerChain, kmfTagMap);
        } else {
             encryptingTransformer = new KMFEncryptingTransformer(kmfMetadataBuilder, transformerChain, kmfTagMap);
        }
        return new KMFEncrypter(encryptingTransformer);
    }
}
