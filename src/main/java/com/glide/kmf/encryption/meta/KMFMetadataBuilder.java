/*
 * Builds the same metadata, key id plus Base64 flag, for every value and ignores the buffered
 * bytes; its default bufferMax of zero lets metadata be written before any content.
 */
package com.glide.kmf.encryption.meta;

import com.glide.kmf.commons.meta.KMFMetadata;

public class KMFMetadataBuilder implements IKMFMetadataBuilder {
    private final String fKeySysId;
    private final boolean fIsBase64Encoded;

    public KMFMetadataBuilder(final String keySysId, final boolean isBase64Encoded) {
        fKeySysId = keySysId;
        fIsBase64Encoded = isBase64Encoded;
    }

    @Override
    public KMFMetadata build(byte[] bufferedBytes, int offset, int length) {
        return new KMFMetadata(fKeySysId, fIsBase64Encoded);
    }
}
