/*
 * Accepts a code only if it is non-empty, contains only ASCII letters and digits, and is no longer
 * than the configured maximum length.
 */
package com.ralrotra.yan.util;

import com.ralrotra.yan.GlobalConfiguration;

import java.util.regex.Pattern;

public class ValidateUtil {
	private ValidateUtil() {
		
	}
	
	public static final String CODE_NUMALPHA_PATTERN = "[a-zA-Z0-9]+";
	public static boolean isValidCode(String code) {
		// A null code throws here. The length check runs before the pattern, so an overlong code
		// is rejected without matching.
		if(code.length()>GlobalConfiguration.getInt("yan.maxcodelength")) {
			return false;
		}
		return Pattern.matches(CODE_NUMALPHA_PATTERN, code);
	}
	
	public static boolean isValidUserAgent(String userAgent) {
		throw new UnsupportedOperationException("Not Implemented");
	}
}
