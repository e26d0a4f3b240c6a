package com.glide.sourcecontrol;

import com.glide.sourcecontrol.ISourceControlConstants.ErrorCode;

/**
 * A failed source control operation, with an ErrorCode where the cause is known.
 */
public class SourceControlException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ErrorCode fErrorCode;

	public SourceControlException(String message) {
		this((ErrorCode) null, message);
	}

	public SourceControlException(ErrorCode errorCode) {
		this(errorCode, errorCode.getMessage());
	}

	public SourceControlException(ErrorCode errorCode, String message) {
		super(message);
		fErrorCode = errorCode;
	}

	/** Keeps the wrapped exception's message, and its code when it is a SourceControlException. */
	public SourceControlException(Exception e) {
		this(e, e instanceof SourceControlException ? ((SourceControlException) e).getErrorCode() : null);
	}

	public SourceControlException(Exception e, ErrorCode errorCode) {
		super(e.getMessage(), e);
		fErrorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return fErrorCode;
	}
}
