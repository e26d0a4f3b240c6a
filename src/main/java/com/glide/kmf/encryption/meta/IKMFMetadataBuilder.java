package com.glide.kmf.encryption.meta;

import com.glide.kmf.commons.meta.KMFMetadata;

public interface IKMFMetadataBuilder {
    /**
     * Returns a count of how much content should be buffered, starting from the first byte, before the metadata can be
     * generated and given to the downstream transformers.
     * @return
     *      integer count of bytes to buffer
     */
    default int bufferMax() { return 0; }

    /**
     * Builds a KMFMetadata object.
     * @param bufferedBytes
     *      the byte array contains the content submitted to the KMFEncryptingTransformer so far (maybe the first
     *      chunk, or a series of accumulated chunks).
     * @param offset
     *      offset of first byte to read in the bufferedBytes array
     * @param length
     *      number of bytes to read in the bufferedBytes array
     * @return
     *      the KMFMetadata to use.
     */
    public KMFMetadata build(byte[] bufferedBytes, int offset, int length);
}
