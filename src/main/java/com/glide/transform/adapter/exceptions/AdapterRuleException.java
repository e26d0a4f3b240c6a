/*
 * Checked failure of an adapter rule, such as an unparsable date.
 */
package com.glide.transform.adapter.exceptions;

public class AdapterRuleException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdapterRuleException(String message) {
		super(message);
	}
}
