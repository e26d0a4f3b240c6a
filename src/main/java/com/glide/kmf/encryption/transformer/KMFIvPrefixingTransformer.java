/*
 * Writes the IV once, URL-safe Base64 encoded, when the stream starts, so decryption can read it
 * back ahead of the ciphertext. The encryption factory wraps the cipher chain with it only for
 * keys that are not equality preserving, since those keys derive their IV from the key digest and
 * get no prefix.
 */
package com.glide.kmf.encryption.transformer;

import com.glide.kmf.commons.transformer.IKMFTransformer;
import com.glide.kmf.commons.util.bytes.KMFByteArrayConsumer;
import com.glide.kmf.commons.util.bytes.KMFIdentifierUtil;

import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Output the Base64-encoded version of the IV during a call to {@link #start(KMFByteArrayConsumer)}.
 *
 */
class KMFIvPrefixingTransformer implements IKMFTransformer {
    private static final Logger CLASS_LOG = LoggerFactory.getLogger(KMFIvPrefixingTransformer.class);

    /**
     * Held by reference rather than copied, so destroy also overwrites the array the caller passed
     * in.
     */
    private final byte[] fIv;

    /**
     * Constructor Method to create a KMFIvPrefixingTransformer object
     *
     * @param iv IV used to create this Transformer
     */
    KMFIvPrefixingTransformer(final byte[] iv) {
        fIv = Objects.requireNonNull(iv, "iv");
        if (CLASS_LOG.isDebugEnabled()) {
            CLASS_LOG.debug("class={}, method=constructor, iv={}", getClass().getSimpleName(),
                    KMFIdentifierUtil.generateId(fIv));
        }
    }

    @Override
    public void start(final KMFByteArrayConsumer output) {
        // Uses the padded URL-safe alphabet, matching the URL decoder used on decryption; for
        // example, a 16-byte IV becomes 24 characters.
        final byte[] encoded = Base64.getUrlEncoder().encode(fIv);

        if (CLASS_LOG.isDebugEnabled()) {
            CLASS_LOG.debug("class={}, method=start, operation=accept, encoded={}, output={}",
                    getClass().getSimpleName(), KMFIdentifierUtil.generateId(encoded),
                    KMFIdentifierUtil.generateId(output.toString()));
        }

        output.accept(encoded, 0 /* off */, encoded.length /* len */);
    }

    @Override
    public void destroy() {
        // Calling start after this would emit the filled bytes, not the IV.
        Arrays.fill(fIv, Byte.MIN_VALUE);
    }
}
