/*
 * Static helpers that run a transformer over a whole input in one pass, calling start, content and
 * finish in that order into a buffer builder, then destroy, and returning the collected bytes. The
 * String overload converts through StringUtil, and transformKey applies an encrypter to a key's
 * encoded form.
 */
package com.glide.kmf.commons.util.transform;

import com.glide.kmf.commons.transformer.IKMFTransformer;
import com.glide.kmf.commons.util.bytes.KMFBufferBuilder;
import com.glide.kmf.commons.util.bytes.KMFIdentifierUtil;
import com.glide.kmf.encryption.encrypter.IKMFEncrypter;
import com.glide.util.StringUtil;

import java.security.Key;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KMFTransformerUtil {

    private static final Logger CLASS_LOG = LoggerFactory.getLogger(KMFTransformerUtil.class);

    public static String
    transform(final String input, final IKMFTransformer transformer) {

        Objects.requireNonNull(transformer,
                "The transformer provided to TransformerUtil cannot be null");

        if (CLASS_LOG.isDebugEnabled()) {
            CLASS_LOG.debug(
                    "class=TransformerUtil, method=transform, input={}, transformer={}",
                    KMFIdentifierUtil.generateId(input),
                    transformer.getClass().getSimpleName()
            );
        }

        // When StringUtil.notNil rejects the input, bytes stays null and the byte overload treats
        // it as zero length.
        byte[] bytes = null;
        if (StringUtil.notNil(input)) {
            bytes = StringUtil.toBytes(input);
        }

        byte[] output = transform(bytes, transformer);

        transformer.destroy();

        return StringUtil.fromBytes(output);
    }

    public static byte[] transform(final byte[] input,
                                   final IKMFTransformer transformer) {
        // A null input becomes length 0, so content still runs and whatever start and finish emit
        // is returned.
        int inputLength = 0;
        if (input != null) {
            inputLength = input.length;
        }
        return transform(
                input,
                0,
                inputLength,
                transformer);
    }

    /**
     * Each call takes the transformer from start through destroy, so one call processes exactly
     * one input range.
     */
    public static byte[] transform(final byte[] input,
                                   final int offset,
                                   final int length,
                                   final IKMFTransformer transformer) {

        Objects.requireNonNull(transformer,
                "The transformer provided to TransformerUtil cannot be null");

        if (CLASS_LOG.isDebugEnabled()) {
            CLASS_LOG.debug(
                    "class=TransformerUtil, method=transform, input={}, offset={}, length={}, transformer={}",
                    KMFIdentifierUtil.generateId(input),
                    offset,
                    length,
                    transformer.getClass().getSimpleName()
            );
        }

        try (KMFBufferBuilder bos = new KMFBufferBuilder()) {

            transformer.start(bos::write);

            transformer.content(input, offset, length, bos::write);

            transformer.finish(bos::write);

            transformer.destroy();

            return bos.buildArray();
        }
    }

    public static byte[] transformKey(final Key input, final IKMFEncrypter encrypter) {
        // Key.getEncoded can return null for a key without an encoding, which the overload above
        // treats as empty input.
        return transform(input.getEncoded(), encrypter);
    }

}
