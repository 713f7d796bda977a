package com.ralrotra.yan.util;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

/**
 * Turns beans into the JSON or XML text that the servlets answer.
 */
public class BeanConvertor {

	public static final String XML = "xml";

	private BeanConvertor() {
	}

	public static String toJSONObject(Object bean) {
		return JSONObject.fromObject(bean).toString();
	}

	public static String toJSONArray(List<?> beans) {
		return JSONArray.fromObject(beans).toString();
	}

	/** JSON, or XML when alt is "xml". */
	public static String serialize(Object bean, String alt) {
		if (XML.equalsIgnoreCase(alt)) {
			return new XMLSerializer().write(JSONObject.fromObject(bean));
		}
		return toJSONObject(bean);
	}
}
