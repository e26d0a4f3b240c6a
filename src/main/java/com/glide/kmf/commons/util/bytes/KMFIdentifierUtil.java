package com.glide.kmf.commons.util.bytes;

public class KMFIdentifierUtil {

	/** An id for logs that tells objects apart without showing their content. */
	public static String generateId(Object o) {
		return o == null ? "null" : Integer.toHexString(System.identityHashCode(o));
	}
}
