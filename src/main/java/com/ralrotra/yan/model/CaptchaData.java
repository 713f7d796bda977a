package com.ralrotra.yan.model;

import java.io.Serializable;
import java.util.Map;
import java.util.Properties;

/**
 * One stored captcha: its key, the right answer, the client and mode it was made for, the hint,
 * the API key it was made under and the request parameters that shape its drawing.
 */
public class CaptchaData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;

	private String code;

	private String ip;

	private String mode;

	private String hint;

	private String apiKey;

	private Properties config = new Properties();

	public static CaptchaData build(String code, String ip, String mode, Map<String, String> config) {
		CaptchaData data = new CaptchaData();
		data.setCode(code);
		data.setIp(ip);
		data.setMode(mode);
		data.setConfig(config);
		return data;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public Properties getConfig() {
		return config;
	}

	/** Copies the parameters; a null map leaves the config empty. */
	public void setConfig(Map<String, String> config) {
		this.config = new Properties();
		if (config != null) {
			this.config.putAll(config);
		}
	}
}
