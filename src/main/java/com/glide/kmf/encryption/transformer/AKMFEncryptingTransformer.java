package com.glide.kmf.encryption.transformer;

import com.glide.kmf.commons.meta.KMFMetadata;
import com.glide.kmf.commons.meta.KMFTagMap;
import com.glide.kmf.commons.meta.serializer.KMFMetadataSerializer;
import com.glide.kmf.commons.transformer.IKMFTransformer;
import com.glide.kmf.commons.util.bytes.KMFBufferBuilder;
import com.glide.kmf.commons.util.bytes.KMFByteArrayConsumer;
import com.glide.kmf.encryption.meta.IKMFMetadataBuilder;
import com.glide.util.StringUtil;

import java.util.Objects;

public abstract class AKMFEncryptingTransformer implements IKMFTransformer {
	final byte[] fStartTagBytes;
	private final byte[] fEndTagBytes;

	private final KMFTagMap fKmfTagMap;
	private final IKMFMetadataBuilder fMetadataBuilder;
	private final IKMFTransformer fTransformer;
	final int fBufferMax;

	private boolean fWroteMetadata;
	private KMFBufferBuilder fAccumulator;

	/**
	 * Constructor Method to create a AKMFEncryptingTransformer object
	 * @param metadataBuilder metadataBuilder to be used for encryption
	 * @param transformer transformer for Encryption
	 * @param kmfTagMap tags for metadata
	 */
	AKMFEncryptingTransformer(final IKMFMetadataBuilder metadataBuilder,
							  final IKMFTransformer transformer,
							  final KMFTagMap kmfTagMap) {
		fMetadataBuilder = Objects.requireNonNull(metadataBuilder, "Metadata builder provided to KmfEncrypter cannot be null");
		fTransformer = Objects.requireNonNull(transformer, "Transformer provided to KmfEncrypter cannot be null");
		fStartTagBytes = kmfTagMap.getStartTag();
		fEndTagBytes = kmfTagMap.getEndTag();
		fKmfTagMap = kmfTagMap;
		fBufferMax = fMetadataBuilder.bufferMax();
	}

	void writeContent(byte[] input, int offset, int length, KMFByteArrayConsumer output) {
		// If we haven't already written metadata
		if (!fWroteMetadata) {
			// If we have pre-buffered enough and this is inaugural block, just write and be on our way
			if (fAccumulator == null && length >= fBufferMax) {
				writeMetadata(input, offset, fBufferMax, output);
			} else {
				// so if we haven't built a pre-buffer, build it!
				if (fAccumulator == null) {
					fAccumulator = new KMFBufferBuilder(fBufferMax);
				}

				if ((input != null) && (length > 0)) {
					// Write additional bytes to pre-buffer (will be no more than is needed to fill pre-buffer)
					int bufLen = Math.min(fBufferMax - fAccumulator.size(), length);
					fAccumulator.write(input, offset, bufLen);
					offset += bufLen;
					length -= bufLen;
				}

				// If the pre-buffer doesn't have enough yet for metadata - just return
				if (fAccumulator.size() != fBufferMax) {
					return;
				}

				// otherwise write metadata and transform the pre-buffered content
				fAccumulator.build((arr, off, len) -> {
					writeMetadata(arr, off, len, output);
					fTransformer.content(arr, off, len, output);
				});

				// we're now accumulator-free!
				fAccumulator = null;
			}
		}

		// Write content for blocks that go beyond pre-buffering
		fTransformer.content(input, offset, length, output);
	}

	void writeMetadata(byte[] bufferedBytes, int offset, int length, KMFByteArrayConsumer output) {
		final KMFMetadata metadata = fMetadataBuilder.build(bufferedBytes, offset, length);
		final byte[] metadataBytes = StringUtil.toBytes(new KMFMetadataSerializer(fKmfTagMap).serialize(metadata));
		output.accept(metadataBytes, 0 /* off */, metadataBytes.length /* len */);
		fWroteMetadata = true;

		fTransformer.start(output);
	}

	@Override
	public void finish(final KMFByteArrayConsumer output) {
		// If metadata has not been written, need to do it now, which implies that this stream was smaller
		// than the buffer max
		if (!fWroteMetadata) {
			if (fAccumulator == null) fAccumulator = new KMFBufferBuilder(fBufferMax);
			fAccumulator.build((arr, off, len) -> {
				writeMetadata(arr, off, len, output);
				fTransformer.content(arr, off, len, output);
			});
		}

		fTransformer.finish(output);

		// Write metadata end tag ONLY AFTER finishing the internal transformer, to ensure it is already flushed/finalized
		output.accept(fEndTagBytes, 0 /* off */, fEndTagBytes.length /* len */);
	}

	@Override
	public void destroy() {
		fTransformer.destroy();
		if (fAccumulator != null) {
			fAccumulator.clear();
		}
	}
}
