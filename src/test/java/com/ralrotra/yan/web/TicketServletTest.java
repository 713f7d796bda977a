/*
 * Checks the ticket endpoint under an API key registered once for the class. The ip parameter is
 * required. An absent or non-numeric mode falls back to a default that yields a four-character PNG
 * ticket. alt=xml switches the answer to XML. The captcha URL in a mode 2 ticket is built from
 * each request's own Host header. The last test writes raw HTTP over a socket so it can send a
 * Host value that the client helper would not send.
 */
package com.ralrotra.yan.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrotra.yan.TestServer;
import com.ralrotra.yan.TestServer.Response;

import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class TicketServletTest {

	private static String apikey;

	@BeforeClass
	public static void register() throws Exception {
		apikey = TestServer.register("tickets", "tickets.example");
	}

	@Test
	public void ipIsRequired() throws Exception {
		assertEquals(JSONObject.fromObject("{\"code\":2,\"message\":\"Required parameter omitted\"}"),
				TestServer.json("/ticket?mode=1&apikey=" + apikey));
	}

	@Test
	public void missingOrNonNumericModeTakesTheDefaultAndXmlIsAnswered() throws Exception {
		// yan.defaultmode is the simple image mode
		for (String mode : new String[] { "", "&mode=plain" }) {
			JSONObject ticket = TestServer.json("/ticket?ip=10.0.0.3&apikey=" + apikey + mode);
			assertEquals("image/png", ticket.getString("type"));
			assertEquals(4, ticket.getString("code").length());
		}
		Response xml = TestServer.get("/ticket?ip=10.0.0.3&mode=1&alt=xml&apikey=" + apikey);
		assertTrue(xml.contentType.startsWith("text/xml"));
		assertTrue(xml.text(), xml.text().matches("(?s)<\\?xml.*<type [^>]*>text/plain</type>.*"));
	}

	@Test
	public void aRequestsHostHeaderNamesOnlyItsOwnImageUrl() throws Exception {
		int port = URI.create(TestServer.baseUrl()).getPort();
		String answer;
		try (Socket socket = new Socket("localhost", port)) {
			// HTTP/1.0 lets the server close the connection after answering, so readAllBytes below
			// returns once the whole response has arrived.
			socket.getOutputStream().write(("GET /ticket?mode=2&ip=10.0.0.3&apikey=" + apikey
					+ " HTTP/1.0\r\nHost: forged.example\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(answer, answer.contains("\"data\":\"http://forged.example/captcha/"));
		// A second ticket fetched through the normal helper must carry the server's own base URL,
		// which shows the earlier Host value was not kept for later requests.
		JSONObject ticket = TestServer.json("/ticket?mode=2&ip=10.0.0.3&apikey=" + apikey);
		assertEquals(TestServer.baseUrl() + "/captcha/" + ticket.getString("key"), ticket.getString("data"));
	}
}
