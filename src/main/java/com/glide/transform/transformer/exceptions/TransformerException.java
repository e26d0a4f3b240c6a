/*
 * Checked base of the transformer exceptions; its constructors mirror Exception's, taking a
 * message, a cause, or both.
 */
package com.glide.transform.transformer.exceptions;

public class TransformerException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransformerException(String message) {
		super(message);
	}

	public TransformerException(Throwable cause) {
		super(cause);
	}

	public TransformerException(String message, Throwable cause) {
		super(message, cause);
	}
}
