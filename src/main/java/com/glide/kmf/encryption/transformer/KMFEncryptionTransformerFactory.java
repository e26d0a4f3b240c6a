package com.glide.kmf.encryption.transformer;

import com.glide.kmf.commons.KMFAESEncryptionMode;
import com.glide.kmf.commons.KMFKeyWrapper;
import com.glide.kmf.commons.transformer.IKMFTransformer;
import com.glide.kmf.commons.transformer.KMFCipherTransformer;
import com.glide.script.fencing.Digest;
import com.glide.util.Log;

import java.io.ByteArrayInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

public class KMFEncryptionTransformerFactory implements IKMFEncryptionTransformerFactory {
    public static final int GCM_MAC_LENGTH = 128;
    private final SecureRandom fSecureRandom = new SecureRandom();
    public static int SUPPORTED_IV_LENGTH = 16;

    /** {@inheritDoc} */
    @Override
    public IKMFTransformer build(final KMFKeyWrapper secretKey,  final boolean base64Encoded) {
        final Cipher cipher = buildCipher(secretKey.getKMFKeyMetadata().getCipherSpecification());

        final byte[] ivBytes = getIv(cipher, secretKey);

        final AlgorithmParameterSpec ivSpec;
        if (KMFAESEncryptionMode.GCM.getModeName().equalsIgnoreCase(secretKey.getKMFKeyMetadata().getMode())) {
            ivSpec = new GCMParameterSpec(GCM_MAC_LENGTH, ivBytes);
        } else {
            ivSpec = new IvParameterSpec(ivBytes);
        }

        initCipher(cipher, secretKey.getKey(), ivSpec);

        IKMFTransformer transformer = new KMFCipherTransformer(cipher);
        if (base64Encoded) {
            IKMFTransformer base64Encoder = new KMFBase64EncodingTransformer(Base64.getUrlEncoder());

            transformer = transformer.then(base64Encoder);
        }

        if (secretKey.getKMFKeyMetadata().isEqualityPreserving()) {
            return transformer;
        }

        final IKMFTransformer ivPrefixer = new KMFIvPrefixingTransformer(ivBytes);
        return ivPrefixer.wrap(transformer);
    }

    /**
     * Builds a cipher
     *
     * @param cipherString cipher as a string
     *
     * @return the Cipher Built
     */
    private Cipher buildCipher(final String cipherString) {
        if (cipherString == null) {
            throw new IllegalArgumentException("Cipher cannot be null");
        }

        try {
            return Cipher.getInstance(cipherString);
        } catch (final NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     *
     * Method to generate IV based on whether provided key is deterministic or not
     *
     * @param secretKey   secretKey generated on which IV is generated
     * @param cipher      cipher object available fot the user to perform encryption and decryption
     * @return            byte array representing the IV
     *
     */
    private byte[] getIv(Cipher cipher, KMFKeyWrapper secretKey) {
        //Return the first 16 bytes of the key digest as the IV
        if(secretKey.getKMFKeyMetadata().isEqualityPreserving()) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(secretKey.getKey().getEncoded());
            try {
                Digest digest = new Digest();
                byte[] staticSha = digest.digest(byteArrayInputStream, Digest.HashingAlgorithm.SHA256);
                return Arrays.copyOfRange(staticSha, 0, SUPPORTED_IV_LENGTH);
            } catch (Digest.DigestHashException e) {
                String errorMsg = String.format("Failed to generate digest for key with sys_id: %s using hashing algorithm: %s",
                        secretKey.getKMFKeyMetadata().getKeyId(), Digest.HashingAlgorithm.SHA256.toString());
                Log.error(errorMsg);
                throw new IllegalStateException(errorMsg);
            }
        }
        return getRandom(cipher.getBlockSize());
    }

    /**
     * API for initialization of the cipher .This is used to initialize the cipher with two additional parameters,
     *  an IV and an encryption/decryption key.
     *
     * @param cipher     provided by the user to perform encryption or decryption
     * @param key        key on which encryption or decryption is applied
     * @param spec       the algorithm Parameter Specification to be initialized
     */
    private void initCipher(final Cipher cipher, final Key key, final AlgorithmParameterSpec spec) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        } catch (final InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Generated random bytes
     *
     * @param size size for which random bytes is required
     *
     * @return byte array containing random bytes
     */
    private byte[] getRandom(final int size) {
        final byte[] bytes = new byte[size];
        fSecureRandom.nextBytes(bytes);
        return bytes;
    }
}
