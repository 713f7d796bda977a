package com.ralrotra.yan.apikey;

/**
 * A registered application: its name, its API key and its domain.
 */
public class ApiKeyEntry {

	private String appName;

	private String apikey;

	private String domain;

	public ApiKeyEntry() {
	}

	/**
	 * An entry that is not stored, such as the localhost one: name, key and domain are all the
	 * given name.
	 */
	public ApiKeyEntry(String name) {
		this.appName = name;
		this.apikey = name;
		this.domain = name;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getApikey() {
		return apikey;
	}

	public void setApikey(String apikey) {
		this.apikey = apikey;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
