package com.glide.kmf.encryption.transformer;

import com.glide.kmf.commons.meta.KMFTagMap;
import com.glide.kmf.commons.transformer.IKMFTransformer;
import com.glide.kmf.commons.util.bytes.KMFByteArrayConsumer;
import com.glide.kmf.commons.util.bytes.KMFIdentifierUtil;
import com.glide.kmf.encryption.meta.IKMFMetadataBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KMFEncryptingTransformer is an IKMFTransformer implementation that encrypts all or part of an input stream and produces
 * floating metadata.
 */
public class KMFEncryptingTransformer extends AKMFEncryptingTransformer implements IKMFTransformer {
	private static final Logger CLASS_LOG = LoggerFactory.getLogger(KMFEncryptingTransformer.class);

	/**
	 * Constructor method to create a new KMFEncryptingTransformer object.
	 *
	 * @param metadataBuilder a metadata builder that provides the metadata to use.
	 * @param transformer the transformer that receives and transforms this parts of this input stream that are to be
	 *                    encrypted.
	 * @param kmfTagMap tags for metadata
	 */
	public KMFEncryptingTransformer(final IKMFMetadataBuilder metadataBuilder, final IKMFTransformer transformer, final KMFTagMap kmfTagMap) {
		super(metadataBuilder, transformer, kmfTagMap);
		if (CLASS_LOG.isDebugEnabled()) {
			CLASS_LOG.debug("class={}, method=constructor, metadataBuilder={}, transformer={}",
					getClass().getSimpleName(), metadataBuilder, transformer);
		}
	}

	@Override
	public void start(final KMFByteArrayConsumer output) {
		if (CLASS_LOG.isDebugEnabled()) {
			CLASS_LOG.debug("class={}, method=start, operation=begin, output={}",
					getClass().getSimpleName(), KMFIdentifierUtil.generateId(output.toString()));
		}

		output.accept(fStartTagBytes, 0 /* off */, fStartTagBytes.length /* len */);
	}

	@Override
	public void content(final byte[] input, final int offset, final int length, final KMFByteArrayConsumer output) {
		if (CLASS_LOG.isDebugEnabled()) {
			CLASS_LOG.debug("class={}, method=content, operation=begin, input={}, offset={}, length={}, output={}",
					getClass().getSimpleName(), KMFIdentifierUtil.generateId(input), offset, length,
					KMFIdentifierUtil.generateId(output.toString()));
		}

		super.writeContent(input, offset, length, output);
	}

}
