/*
 * Holds back the start tag until the first content call with non-null, non-empty bytes. The
 * parent's finish runs only after that tag was written, so an input with nothing in it produces no
 * output at all.
 */
package com.glide.kmf.encryption.transformer;

import com.glide.kmf.commons.meta.KMFTagMap;
import com.glide.kmf.commons.transformer.IKMFTransformer;
import com.glide.kmf.commons.util.bytes.KMFByteArrayConsumer;
import com.glide.kmf.encryption.meta.IKMFMetadataBuilder;

/**
 * An encrypting transformer that writes nothing at all for a null or empty input.
 */
public class SkipNullKMFEncryptingTransformer extends AKMFEncryptingTransformer {

	/**
	 * Set once the start tag is written; it gates finish.
	 */
	private boolean fStarted;

	public SkipNullKMFEncryptingTransformer(final IKMFMetadataBuilder metadataBuilder, final IKMFTransformer transformer,
			final KMFTagMap kmfTagMap) {
		super(metadataBuilder, transformer, kmfTagMap);
	}

	@Override
	public void start(final KMFByteArrayConsumer output) {
		// the start tag waits for the first content
	}

	@Override
	public void content(final byte[] input, final int offset, final int length, final KMFByteArrayConsumer output) {
		// Null or zero-length parts are dropped before any tag is written.
		if (input == null || length == 0) {
			return;
		}
		if (!fStarted) {
			output.accept(fStartTagBytes, 0, fStartTagBytes.length);
			fStarted = true;
		}
		writeContent(input, offset, length, output);
	}

	@Override
	public void finish(final KMFByteArrayConsumer output) {
		if (fStarted) {
			super.finish(output);
		}
	}
}
