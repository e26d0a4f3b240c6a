package com.glide.kmf.commons.meta;

import java.nio.charset.StandardCharsets;

/**
 * The tags that open and close each encrypted payload. The end tag must hold a character that
 * Base64url does not use.
 */
public class KMFTagMap {

	private final String fStartTag;
	private final String fEndTag;

	public KMFTagMap(String startTag, String endTag) {
		fStartTag = startTag;
		fEndTag = endTag;
	}

	public byte[] getStartTag() {
		return fStartTag.getBytes(StandardCharsets.UTF_8);
	}

	public byte[] getEndTag() {
		return fEndTag.getBytes(StandardCharsets.UTF_8);
	}
}
