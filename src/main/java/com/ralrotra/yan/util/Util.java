package com.ralrotra.yan.util;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.web.helper.BaseUrlDetector;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Stack;

public class Util {

	private Util() {
	}

	/** True for localhost, any 127.x address and the IPv6 loopback. */
	public static boolean isLocalhost(String host) {
		if (host == null) {
			return false;
		}
		String bare = host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
		return bare.equalsIgnoreCase("localhost") || bare.startsWith("127.") || bare.equals("::1")
				|| bare.equals("0:0:0:0:0:0:0:1");
	}

	/** The host of a URL, or null for null or a string that is not a URL with a host. */
	public static String extractDomainFromUrl(String url) {
		if (url == null) {
			return null;
		}
		try {
			return new URI(url.trim()).getHost();
		} catch (URISyntaxException e) {
			return null;
		}
	}

	/**
	 * The URL under which this server draws the captcha with the given key: under yan.base when it
	 * is set, else under the base of the request being served.
	 */
	public static String getImageUrl(String key) {
		String base = GlobalConfiguration.get("yan.base");
		return (base == null ? BaseUrlDetector.getRequestBase() : base) + "/captcha/" + key;
	}

	@SuppressWarnings("unchecked")
	public static <T> Stack<T> toStack(Object[] items) {
		Stack<T> stack = new Stack<T>();
		for (Object item : items) {
			stack.push((T) item);
		}
		return stack;
	}

	public static Character[] toCharacterArray(char[] chars) {
		Character[] characters = new Character[chars.length];
		for (int i = 0; i < chars.length; i++) {
			characters[i] = chars[i];
		}
		return characters;
	}
}
