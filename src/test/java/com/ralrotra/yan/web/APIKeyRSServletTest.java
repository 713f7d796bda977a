/*
 * Drives the API key REST servlet through the running test server. A PUT registers an entry, which
 * must then appear in the list and be found by its key. The first DELETE answers true and a second
 * answers false, after which the key gives a JSON null.
 */
package com.ralrotra.yan.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrotra.yan.TestServer;
import com.ralrotra.yan.TestServer.Response;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

public class APIKeyRSServletTest {

	@Test
	public void registersListsGetsAndDeletesAnApiKey() throws Exception {
		Response put = TestServer.send("PUT", "/apikey/", "{\"appName\":\"shop\",\"domain\":\"shop.example\"}", null);
		assertEquals(200, put.status);
		assertTrue(put.contentType.startsWith("application/json"));
		JSONObject entry = JSONObject.fromObject(put.text());
		assertEquals("shop", entry.getString("appName"));
		assertEquals("shop.example", entry.getString("domain"));
		String key = entry.getString("apikey");
		// 36 characters of hex digits and dashes match the text form of a UUID.
		assertTrue(key.matches("[0-9a-f-]{36}"));

		JSONArray all = JSONArray.fromObject(TestServer.get("/apikey/").text());
		// JSONObject equality compares fields, so the listed entry must match the PUT answer field
		// for field.
		assertTrue(all.contains(entry));
		assertEquals(entry, JSONObject.fromObject(TestServer.get("/apikey/" + key).text()));

		assertEquals("true", TestServer.send("DELETE", "/apikey/" + key, null, null).text());
		assertEquals("false", TestServer.send("DELETE", "/apikey/" + key, null, null).text());
		// A deleted key is answered with a JSON null object, not a 404.
		assertTrue(JSONObject.fromObject(TestServer.get("/apikey/" + key).text()).isNullObject());
	}
}
