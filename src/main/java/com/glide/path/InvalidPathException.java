/*
 * Unchecked error that Path.forPath throws for an empty or malformed path.
 */
package com.glide.path;

public class InvalidPathException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidPathException(String message) {
		super(message);
	}
}
