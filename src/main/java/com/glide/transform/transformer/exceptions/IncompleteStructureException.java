/*
 * Wraps a cause; with no message given, Exception takes the cause's toString.
 */
package com.glide.transform.transformer.exceptions;

public class IncompleteStructureException extends TransformerException {

	private static final long serialVersionUID = 1L;

	public IncompleteStructureException(Throwable cause) {
		super(cause);
	}
}
