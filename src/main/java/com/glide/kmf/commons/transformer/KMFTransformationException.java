/*
 * Unchecked error raised when an encrypted value cannot be read or decrypted.
 */
package com.glide.kmf.commons.transformer;

public class KMFTransformationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public KMFTransformationException(String message) {
		super(message);
	}
}
