/*
 * Message-only TransformerException, so callers can catch it apart from its sibling types.
 */
package com.glide.transform.transformer.exceptions;

public class InvalidPathStructureException extends TransformerException {

	private static final long serialVersionUID = 1L;

	public InvalidPathStructureException(String message) {
		super(message);
	}
}
