/*
 * Checks how the running test server lets requests through or refuses them by API key. A
 * registered key passes, an empty key from localhost passes, and an unknown key gets error code 1
 * in JSON or XML. Without a key, the Referer host must be registered or local, or the answer is
 * 403. The last test turns the check off through GlobalConfiguration, which reaches the server
 * because it shares that class, and turns it back on in finally so the other tests still see it.
 */
package com.ralrotra.yan.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.TestServer;
import com.ralrotra.yan.TestServer.Response;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class ApiKeyFilterTest {

	private static String apikey;

	@BeforeClass
	public static void register() throws Exception {
		apikey = TestServer.register("filter", "filter.example");
	}

	private static boolean passes(Response response) {
		// A ticket answer carries a key field, so a 200 that contains one shows the request
		// reached the ticket servlet.
		return response.status == 200 && response.text().contains("\"key\":");
	}

	@Test
	public void apikeyParameterIsChecked() throws Exception {
		assertTrue(passes(TestServer.get("/ticket?mode=1&ip=10.0.0.1&apikey=" + apikey)));
		// empty apikey from localhost: the localhost entry
		assertTrue(passes(TestServer.get("/ticket?mode=1&ip=10.0.0.1&apikey=")));

		Response unknown = TestServer.get("/ticket?mode=1&ip=10.0.0.1&apikey=unknown");
		assertEquals(JSONObject.fromObject("{\"code\":1,\"message\":\"Invalid API key\"}"),
				JSONObject.fromObject(unknown.text()));
		Response unknownXml = TestServer.get("/validate?ip=10.0.0.1&key=k&code=c&alt=xml&apikey=unknown");
		// (?s) lets . match across line breaks. The pattern requires the XML declaration and a
		// code element, with any attributes, that holds 1.
		assertTrue(unknownXml.text(), unknownXml.text().matches("(?s)<\\?xml.*<code [^>]*>1</code>.*"));
	}

	@Test
	public void withoutApikeyTheRefererHostMustBeRegisteredOrLocal() throws Exception {
		assertTrue(passes(TestServer.send("GET", "/ticket?mode=1&ip=10.0.0.1", null, "http://filter.example/signup")));
		assertTrue(passes(TestServer.send("GET", "/ticket?mode=1&ip=10.0.0.1", null, "http://localhost:3000/")));
		assertEquals(403, TestServer.send("GET", "/ticket?mode=1&ip=10.0.0.1", null, "http://other.example/").status);
		// A Referer that is not a URL has no host, so it is treated the same as no Referer.
		assertEquals(403, TestServer.send("GET", "/ticket?mode=1&ip=10.0.0.1", null, "not a url").status);
		assertEquals(403, TestServer.get("/ticket?mode=1&ip=10.0.0.1").status);
		// The drawing path is guarded too, so an unknown key gets 403 rather than the 404 that
		// CaptchaServlet gives for a missing entry.
		assertEquals(403, TestServer.get("/captcha/any-key").status);
	}

	@Test
	public void withTheCheckOffRequestsPassWithoutApikey() throws Exception {
		GlobalConfiguration.put("yan.apikey.enableapikey", "false");
		try {
			JSONObject ticket = TestServer.json("/ticket?mode=1&ip=10.0.0.1");
			// With the check off, a ticket validates against its own code with neither an apikey
			// nor a Referer.
			assertTrue(TestServer.json("/validate?ip=10.0.0.1&key=" + ticket.getString("key") + "&code="
					+ ticket.getString("code")).getBoolean("result"));
		} finally {
			GlobalConfiguration.put("yan.apikey.enableapikey", "true");
		}
	}
}
