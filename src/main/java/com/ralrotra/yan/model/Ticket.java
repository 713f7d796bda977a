package com.ralrotra.yan.model;

/**
 * What the application's server gets for a new captcha: its key, what to show (the code itself,
 * or the URL of its drawing), the MIME type, the hint and the answer.
 */
public class Ticket {

	private String key;

	private String data;

	private String type;

	private String hint;

	private String code;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
