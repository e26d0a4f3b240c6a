/*
 * Checked, message-only exception; it does not extend AdapterRuleException or
 * TransformerException.
 */
package com.glide.transform.adapter.exceptions;

public class InvalidEscapeCharacterException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidEscapeCharacterException(String message) {
		super(message);
	}
}
