package com.ralrotra.yan.model;

/**
 * An error answer: a code and a message.
 */
public class Error {

	private final int code;

	private final String message;

	public Error(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/** The API key is unknown. */
	public static Error APIKEY_ERROR() {
		return new Error(1, "Invalid API key");
	}

	/** A required parameter is missing. */
	public static Error PARAMETER_OMITTED() {
		return new Error(2, "Required parameter omitted");
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
