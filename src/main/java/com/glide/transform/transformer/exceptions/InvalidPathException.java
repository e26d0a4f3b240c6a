/*
 * Message-only TransformerException, separate from the com.glide.path exception of that name.
 */
package com.glide.transform.transformer.exceptions;

public class InvalidPathException extends TransformerException {

	private static final long serialVersionUID = 1L;

	public InvalidPathException(String message) {
		super(message);
	}
}
