/*
 * Makes one pass over the input, scanning for the start tag; bytes outside payloads go to output.
 * For each payload it parses the metadata, fetches the key from the key source, and has a fresh
 * chain from KMFDecryptionTransformerFactory write the body's plaintext to the same output. Each
 * decrypt call makes its own scanner, so calls share no scan state.
 */
package com.glide.kmf.decryption.decrypter;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import com.glide.kmf.commons.IKMFKeySource;
import com.glide.kmf.commons.KMFKeyWrapper;
import com.glide.kmf.commons.meta.KMFMetadata;
import com.glide.kmf.commons.meta.KMFTagMap;
import com.glide.kmf.commons.meta.serializer.KMFMetadataSerializer;
import com.glide.kmf.commons.transformer.IKMFTransformer;
import com.glide.kmf.commons.transformer.KMFTransformationException;
import com.glide.kmf.commons.util.bytes.KMFByteArrayConsumer;
import com.glide.kmf.commons.util.search.KMFPattern;
import com.glide.kmf.commons.util.search.KMFPatternScanner;
import com.glide.kmf.commons.util.search.KMFScanResult;
import com.glide.kmf.decryption.transformer.KMFDecryptionTransformerFactory;

/**
 * Decrypts the payloads of a text with the caller's keys: each start tag, metadata, terminator,
 * body and end tag is replaced by the plaintext of the body.
 */
public class KMFDecrypter implements IKMFDecrypter {

	/**
	 * Sink for the bytes that find skips over, so metadata and body are not echoed to output while
	 * they are searched.
	 */
	private static final KMFByteArrayConsumer DISCARD = (arr, off, len) -> {
	};

	private final IKMFKeySource fKeySource;
	private final KMFTagMap fTagMap;
	private final KMFMetadataSerializer fSerializer;

	public KMFDecrypter(IKMFKeySource keySource, KMFTagMap tagMap) {
		fKeySource = Objects.requireNonNull(keySource, "The key source provided to KMFDecrypter cannot be null");
		fTagMap = Objects.requireNonNull(tagMap, "The tag map provided to KMFDecrypter cannot be null");
		fSerializer = new KMFMetadataSerializer(tagMap);
	}

	@Override
	public void decrypt(byte[] input, int offset, int length, KMFByteArrayConsumer output) {
		byte[] terminator = KMFMetadataSerializer.TERMINATOR.getBytes(StandardCharsets.UTF_8);
		byte[] endTag = fTagMap.getEndTag();
		KMFPatternScanner starts = new KMFPatternScanner(new KMFPattern(fTagMap.getStartTag()));
		int pos = offset;
		int end = offset + length;
		while (pos < end) {
			KMFScanResult start = starts.scan(input, pos, end - pos, output);
			pos += start.consumed();
			// No further start tag: stop looking for payloads.
			if (!start.pattern().isPresent()) {
				break;
			}
			// Both positions are just past their match. The end tag is sought only after the
			// terminator, so a missing terminator and a missing end tag both fail here.
			int metadataEnd = find(terminator, input, pos, end);
			int payloadEnd = metadataEnd < 0 ? -1 : find(endTag, input, metadataEnd, end);
			if (payloadEnd < 0) {
				throw new KMFTransformationException("Encrypted value has no end");
			}
			// The text from pos to metadataEnd still ends with the terminator, which deserialize
			// cuts off.
			KMFMetadata metadata = fSerializer.deserialize(new String(input, pos, metadataEnd - pos, StandardCharsets.UTF_8));
			KMFKeyWrapper key = fKeySource.getKeyById(metadata.getKeySysId())
					.orElseThrow(() -> new KMFTransformationException("No key found for an encrypted value"));
			IKMFTransformer chain = new KMFDecryptionTransformerFactory().build(key, metadata.isBase64Encoded());
			try {
				// The body runs from after the terminator to before the end tag; e.g. metadataEnd
				// 20, payloadEnd 50 and a 3-byte end tag give 27 body bytes.
				int bodyEnd = payloadEnd - endTag.length;
				chain.transform(input, metadataEnd, bodyEnd - metadataEnd, output);
			} finally {
				// Each chain is destroyed after its value, even when decryption throws.
				chain.destroy();
			}
			pos = payloadEnd;
		}
		starts.finish(output);
	}

	/** The position just after the first needle at or after from, or -1. */
	private static int find(byte[] needle, byte[] input, int from, int end) {
		// consumed counts the needle too, so from + consumed lands just past it.
		KMFScanResult result = new KMFPatternScanner(new KMFPattern(needle)).scan(input, from, end - from, DISCARD);
		return result.pattern().isPresent() ? from + result.consumed() : -1;
	}

	@Override
	public void destroy() {
		// the keys belong to the key source; a chain is destroyed after each value
	}
}
