/*
 * Static helpers that the servlets share for HTTP answers. They write a text body, pick the
 * content type that matches the alt format BeanConvertor serializes, turn off caching, and flatten
 * request parameters into a map.
 */
package com.ralrotra.yan.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpUtil {

	private HttpUtil() {
	}

	public static void writeResponse(ServletResponse response, String body) throws IOException {
		PrintWriter writer = response.getWriter();
		writer.write(body);
		// Flushing commits the response, so headers set after this call have no effect.
		writer.flush();
	}

	/** text/xml for alt=xml, else application/json. */
	public static String getContentTypeByAlt(String alt) {
		return BeanConvertor.XML.equalsIgnoreCase(alt) ? "text/xml" : "application/json";
	}

	public static void noCache(HttpServletResponse response) {
		// The three headers address HTTP/1.1 caches, HTTP/1.0 caches and expiry. An Expires date
		// of 0 lies in the past, so the answer counts as already stale.
		response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);
	}

	/** The first value of each request parameter. */
	public static Map<String, String> requestParamsToMap(HttpServletRequest request) {
		Map<String, String> params = new HashMap<String, String>();
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			// getParameter gives only the first value, so a=1&a=2 maps a to 1.
			params.put(name, request.getParameter(name));
		}
		return params;
	}
}
