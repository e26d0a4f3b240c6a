package com.glide.kmf.encryption.transformer;

import com.glide.kmf.commons.transformer.AKMFBase64Transformer;
import com.glide.kmf.commons.util.bytes.KMFBufferUtil;
import com.glide.kmf.commons.util.bytes.KMFByteArrayConsumer;
import com.glide.kmf.commons.util.bytes.KMFIdentifierUtil;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transform input into Base64-encoded output during call to {@link #transform(byte[], int, int, KMFByteArrayConsumer)}.
 *
 */
public class KMFBase64EncodingTransformer extends AKMFBase64Transformer {
    private static final Logger CLASS_LOG = LoggerFactory.getLogger(KMFBase64EncodingTransformer.class);

    private final Base64.Encoder fEncoder;

    /**
     * Constructor Method to create a KMFBase64EncodingTransformer object
     * @param encoder the Base64 Encoder this transformer uses
     */
    public KMFBase64EncodingTransformer(final Base64.Encoder encoder) {
        super(3); // Must be multiples of 3 so that base64 can pad correctly
        fEncoder = Objects.requireNonNull(encoder, "Encoder cannot be null");
        if (CLASS_LOG.isDebugEnabled()) {
            CLASS_LOG.debug("class={}, method=constructor", getClass().getSimpleName());
        }
    }

    @Override
    protected void transformChunk(byte[] chunk, int offset, int length, KMFByteArrayConsumer output) {
        if (CLASS_LOG.isDebugEnabled()) {
            CLASS_LOG.debug("class={}, method=transformChunk, operation=begin, input={}, offset={}, length={}, output={}",
                    getClass().getSimpleName(), KMFIdentifierUtil.generateId(chunk), offset, length,
                    KMFIdentifierUtil.generateId(output.toString()));
        }
        final ByteBuffer buf = ByteBuffer.wrap(chunk, offset, length);
        final ByteBuffer encoded = fEncoder.encode(buf);

        KMFBufferUtil.asArray(encoded, output);
    }

    @Override
    protected void transformRemaining(byte[] chunk, int offset, int length, KMFByteArrayConsumer output) {
        transformChunk(chunk, offset, length, output);
    }

    // No need to destroy
    @Override
    public void destroy() {
    }
}
