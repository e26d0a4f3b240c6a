package com.glide.kmf.commons.meta;

/**
 * What a payload says of itself: the id of its key, and whether its body is Base64.
 */
public class KMFMetadata {

	private final String fKeySysId;
	private final boolean fIsBase64Encoded;

	public KMFMetadata(String keySysId, boolean isBase64Encoded) {
		fKeySysId = keySysId;
		fIsBase64Encoded = isBase64Encoded;
	}

	public String getKeySysId() {
		return fKeySysId;
	}

	public boolean isBase64Encoded() {
		return fIsBase64Encoded;
	}
}
