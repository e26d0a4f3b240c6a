package com.glide.communications.json;

/**
 * A column header, with the greatest value length seen in the sampled rows.
 */
public class Header {

	private final String fName;
	private int fLength;

	public Header(String name) {
		fName = name;
	}

	public void setLength(int length) {
		fLength = Math.max(fLength, length);
	}

	public String getName() {
		return fName;
	}

	public int getLength() {
		return fLength;
	}
}
