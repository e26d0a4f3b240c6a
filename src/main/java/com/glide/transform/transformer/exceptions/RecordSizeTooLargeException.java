/*
 * Carries the limit in its message: max 500 reads "Record is larger than the maximum of 500
 * characters".
 */
package com.glide.transform.transformer.exceptions;

public class RecordSizeTooLargeException extends TransformerException {

	private static final long serialVersionUID = 1L;

	public RecordSizeTooLargeException(int max) {
		super("Record is larger than the maximum of " + max + " characters");
	}
}
