package com.glide.transform.transformer.exceptions;

/**
 * The collection indexes of a value do not match the collections of its path.
 */
public class MismatchedCardinalityException extends TransformerException {

	private static final long serialVersionUID = 1L;

	private final String fSourcePath;

	public MismatchedCardinalityException(String sourcePath, Throwable cause) {
		super("Mismatched cardinality at " + sourcePath, cause);
		fSourcePath = sourcePath;
	}

	public MismatchedCardinalityException(String sourcePath, String symbol, Throwable cause) {
		super("Mismatched cardinality at " + sourcePath + " for " + symbol, cause);
		fSourcePath = sourcePath;
	}

	public String getSourcePath() {
		return fSourcePath;
	}
}
