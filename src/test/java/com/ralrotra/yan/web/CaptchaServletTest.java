/*
 * Exercises the captcha endpoint through the running TestServer. The first test issues a ticket,
 * fetches the captcha body for its key twice and then validates with that body as the code, while
 * a log4j appender on the TimeLogger logger collects the timing messages. The second test checks
 * only the HTTP status for a key the test did not obtain from a ticket.
 */
package com.ralrotra.yan.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrotra.yan.TestServer;
import com.ralrotra.yan.util.aop.TimeLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class CaptchaServletTest {

	@Test
	public void drawingIsTimedAndLeavesTheCaptchaForValidation() throws Exception {
		// Collects rendered messages in arrival order so the count and first entry can be
		// asserted; it is final because the anonymous appender captures it.
		final List<String> messages = new ArrayList<String>();
		Logger timeLogger = Logger.getLogger(TimeLogger.class);
		AppenderSkeleton appender = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				messages.add(event.getRenderedMessage());
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		};
		// The level is set before any request so that messages logged at DEBUG or above during the
		// requests reach the appender.
		timeLogger.setLevel(Level.DEBUG);
		timeLogger.addAppender(appender);
		try {
			String key = TestServer.json("/ticket?apikey=&ip=10.0.0.4&mode=1").getString("key");
			String code = TestServer.get("/captcha/" + key + "?apikey=").text();
			// Both fetches must return the same body, so drawing neither consumes nor replaces the
			// code. Exactly two timing messages are then expected across the three requests.
			assertEquals(code, TestServer.get("/captcha/" + key + "?apikey=").text());
			assertEquals(2, messages.size());
			assertTrue(messages.get(0).matches("Captcha Generated in \\d+ms."));
			assertTrue(TestServer.json("/validate?apikey=&ip=10.0.0.4&key=" + key + "&code=" + code)
					.getBoolean("result"));
		} finally {
			// Removing the appender in finally keeps it from collecting messages in later tests
			// when an assertion here fails.
			timeLogger.removeAppender(appender);
		}
	}

	@Test
	public void unknownKeyIsNotFound() throws Exception {
		assertEquals(404, TestServer.get("/captcha/00000000-0000-0000-0000-000000000000?apikey=").status);
	}
}
