package com.ralrotra.yan.model;

/**
 * The answer to a validation: whether the user's code was right, and a message when there is one.
 */
public class ValidationResult {

	private final boolean result;

	private final String message;

	public ValidationResult(boolean result, String message) {
		this.result = result;
		this.message = message;
	}

	public boolean isResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}
}
