package com.glide.kmf.commons.meta.serializer;

import com.glide.kmf.commons.meta.KMFMetadata;
import com.glide.kmf.commons.meta.KMFTagMap;

/**
 * The metadata text of a payload: key id, ",", the Base64 flag, then the terminator.
 */
public class KMFMetadataSerializer {

	public static final String TERMINATOR = "|";

	public KMFMetadataSerializer(KMFTagMap tagMap) {
		// the format needs nothing from the tags
	}

	public String serialize(KMFMetadata metadata) {
		if (metadata.getKeySysId().contains(TERMINATOR)) {
			throw new IllegalArgumentException("Key id must not contain " + TERMINATOR);
		}
		return metadata.getKeySysId() + "," + metadata.isBase64Encoded() + TERMINATOR;
	}

	/** Reads the text before the terminator. */
	public KMFMetadata deserialize(String text) {
		int end = text.indexOf(TERMINATOR);
		String body = end < 0 ? text : text.substring(0, end);
		int comma = body.lastIndexOf(',');
		if (comma < 0) {
			throw new IllegalArgumentException("Malformed metadata");
		}
		return new KMFMetadata(body.substring(0, comma), Boolean.parseBoolean(body.substring(comma + 1)));
	}
}
