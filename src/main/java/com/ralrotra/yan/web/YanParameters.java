/*
 * Names the request parameters, the request attribute, the cookie and the header that the filter
 * and servlets share.
 */
package com.ralrotra.yan.web;

public class YanParameters {
	public static final String IP = "ip";
	public static final String MODE = "mode";
	public static final String APIKEY = "apikey";
	public static final String ALT = "alt";
	public static final String APP_NAME = "appName";
	public static final String DOMAIN = "domain";
	public static final String CODE = "code";
	public static final String KEY = "key";
	/**
	 * This has the same value as APIKEY, but it names a request attribute rather than a parameter.
	 * The two live in separate namespaces and do not clash.
	 */
	public static final String APIKEY_KEY_NAME = "apikey";
	public static final String COOKIE_NAME="yan-ticket";
	public static final String REFERER="Referer";
}
