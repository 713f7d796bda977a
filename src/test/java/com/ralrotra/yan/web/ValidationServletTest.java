/*
 * Checks the validate endpoint against tickets issued through the ticket endpoint. Helpers build
 * the request URLs and the expected JSON bodies, so each test compares whole objects. A code
 * validates once and only with its own ticket key, and a wrong guess also spends the ticket.
 * Validating under an API key other than the one the ticket was issued with yields the configured
 * mismatch message, including the case where one side leaves the apikey empty.
 */
package com.ralrotra.yan.web;

import static org.junit.Assert.assertEquals;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.TestServer;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class ValidationServletTest {

	private static String apikey;

	@BeforeClass
	public static void register() throws Exception {
		apikey = TestServer.register("validation", "validation.example");
	}

	/**
	 * Both helpers send the same ip value, so every ticket in this class is issued and validated
	 * with a matching ip.
	 */
	private static JSONObject ticket(String key) throws Exception {
		return TestServer.json("/ticket?mode=1&ip=10.0.0.5&apikey=" + key);
	}

	private static JSONObject validate(String key, JSONObject ticket, String code) throws Exception {
		return TestServer.json("/validate?ip=10.0.0.5&apikey=" + key + "&key=" + ticket.getString("key")
				+ "&code=" + code);
	}

	private static final JSONObject OMITTED = JSONObject.fromObject("{\"code\":2,\"message\":\"Required parameter omitted\"}");

	/**
	 * The expected body is built by string concatenation, so the message must contain no quotes or
	 * backslashes. It is compared with the server's answer by JSONObject equality.
	 */
	private static JSONObject result(boolean valid, String message) {
		return JSONObject.fromObject("{\"message\":\"" + message + "\",\"result\":" + valid + "}");
	}

	@Test
	public void aKeyValidatesOnceAndOnlyWithTheRightCode() throws Exception {
		JSONObject ticket = ticket(apikey);
		assertEquals(result(true, ""), validate(apikey, ticket, ticket.getString("code")));
		// A second validation with the correct code fails, so a successful check consumes the
		// ticket.
		assertEquals(result(false, ""), validate(apikey, ticket, ticket.getString("code")));

		JSONObject wrong = ticket(apikey);
		assertEquals(result(false, ""), validate(apikey, wrong, "WRONG"));
		// After one wrong code the right code is also refused, so a failed attempt spends the
		// ticket as well.
		assertEquals(result(false, ""), validate(apikey, wrong, wrong.getString("code")));

		// An unknown key gives a plain false result with an empty message rather than the
		// omitted-parameter error.
		assertEquals(result(false, ""), TestServer.json("/validate?ip=10.0.0.5&key=unknown&code=X&apikey=" + apikey));
	}

	@Test
	public void aTicketValidatesOnlyUnderItsOwnApiKey() throws Exception {
		JSONObject mismatch = result(false, GlobalConfiguration.get("yan.message.apikeyMismatch"));
		JSONObject registered = ticket(apikey);
		// The mismatch is caught in both directions: a registered-key ticket checked without a key
		// here, and a keyless ticket checked with one next.
		assertEquals(mismatch, validate("", registered, registered.getString("code")));
		JSONObject local = ticket("");
		assertEquals(mismatch, validate(apikey, local, local.getString("code")));
		String other = TestServer.register("validation2", "validation2.example");
		JSONObject another = ticket(other);
		// Two distinct registered keys also do not match each other.
		assertEquals(mismatch, validate(apikey, another, another.getString("code")));
	}

	@Test
	public void ipIsRequired() throws Exception {
		assertEquals(OMITTED, TestServer.json("/validate?key=k&code=c&apikey=" + apikey));
	}
}
