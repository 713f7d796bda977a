/*
 * Exercises the captcha stores directly through the CaptchaSession calls a servlet would make:
 * put, a peek with get(key, false), and a take with get(key) or get(key, true). keepsThenConsumes
 * checks that a peek leaves the entry and a take removes it. takenByOneCallerOnly races four
 * threads to take each of 200 entries and counts the winners. The JMS store is checked for message
 * expiry, closed receivers and a slow miss. That test passes only if a NotImplementedException is
 * thrown after the earlier checks hold.
 */
package com.ralrotra.yan.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.model.CaptchaData;
import com.ralrotra.yan.session.cache.ehcache.EhCacheCaptchaSession;
import com.ralrotra.yan.session.cache.ehcache.JCacheCaptchaSession;
import com.ralrotra.yan.session.jms.JMSCaptchaSession;
import com.ralrotra.yan.session.map.MultiMapCaptchaSession;
import com.ralrotra.yan.session.map.SingleMapCaptchaSession;
import com.ralrotra.yan.util.UUIDGenerator;

import java.util.Collections;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.commons.lang.NotImplementedException;
import org.junit.Test;

/** The captcha stores that are not bound by default, used as a caller uses them. */
public class CaptchaSessionsTest {

	private static CaptchaData captcha() {
		// Each call makes a new random key, so entries from earlier rounds or tests do not
		// collide. The code AB34 and the length of 4 are what the checks read back.
		CaptchaData data = CaptchaData.build("AB34", "10.0.0.6", "1", Collections.singletonMap("length", "4"));
		data.setKey(UUIDGenerator.generate());
		return data;
	}

	/** get(key, false) leaves the entry, get(key) takes it. */
	private static void keepsThenConsumes(CaptchaSession session) {
		CaptchaData data = captcha();
		session.put(data.getKey(), data);
		assertEquals("AB34", session.get(data.getKey(), false).getCode());
		assertEquals("AB34", session.get(data.getKey()).getCode());
		// After the take, both a take and a peek miss, so the entry is gone rather than hidden.
		assertNull(session.get(data.getKey()));
		assertNull(session.get(data.getKey(), false));

		CaptchaData other = captcha();
		session.put(other.getKey(), other);
		// get(key, true) acts as the taking get, so the peek that follows finds nothing.
		assertEquals("AB34", session.get(other.getKey(), true).getCode());
		assertNull(session.get(other.getKey(), false));
	}

	/** Callers that take the same captcha at once: only one of them gets it. */
	private static void takenByOneCallerOnly(final CaptchaSession session) throws Exception {
		final AtomicInteger taken = new AtomicInteger();
		// The barrier holds all four threads until each is ready, so their takes start together
		// and compete. It resets itself after each trip, ready for the next round.
		final CyclicBarrier start = new CyclicBarrier(4);
		for (int round = 0; round < 200; round++) {
			final CaptchaData data = captcha();
			session.put(data.getKey(), data);
			Thread[] callers = new Thread[start.getParties()];
			for (int i = 0; i < callers.length; i++) {
				callers[i] = new Thread(() -> {
					try {
						start.await();
						// A winner adds 1 and a miss adds 0. An exception in a thread is not seen
						// by the test directly, but it leaves the count short.
						taken.addAndGet(session.get(data.getKey(), true) == null ? 0 : 1);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				});
				callers[i].start();
			}
			for (Thread caller : callers) {
				caller.join();
			}
		}
		// One winner in each of the 200 rounds gives 200.
		assertEquals(200, taken.get());
	}

	@Test
	public void ehcacheSession() throws Exception {
		takenByOneCallerOnly(new EhCacheCaptchaSession());
	}

	@Test
	public void singleMapSession() {
		keepsThenConsumes(new SingleMapCaptchaSession());
	}

	@Test
	public void multiMapSession() {
		keepsThenConsumes(new MultiMapCaptchaSession());
	}

	@Test
	public void jcacheSession() throws Exception {
		JCacheCaptchaSession session = new JCacheCaptchaSession();
		keepsThenConsumes(session);
		// The same instance runs both checks, so the race starts on a store the first check has
		// already used.
		takenByOneCallerOnly(session);
	}

	@Test(expected = NotImplementedException.class)
	public void jmsSessionGivesAStoredCaptchaOnce() throws Exception {
		// ActiveMQ refuses to deserialize object messages from packages it has not been told to
		// trust; * lets CaptchaData through.
		System.setProperty("org.apache.activemq.SERIALIZABLE_PACKAGES", "*");
		GlobalConfiguration.put("yan.jms.providerurl", "vm://yan-test?broker.persistent=false&broker.useJmx=false");
		JMSCaptchaSession session = new JMSCaptchaSession();
		CaptchaData data = captcha();
		session.put(data.getKey(), data);
		// Browsing the queue shows the stored message without taking it, so the get that follows
		// still finds it.
		Destination queue = BrokerRegistry.getInstance().lookup("yan-test")
				.getDestination(new ActiveMQQueue("jms.captcha_server_jms_queue"));
		// the broker drops a captcha left unused once yan.expireminutes are over
		assertTrue(queue.browse()[0].getExpiration() > System.currentTimeMillis());
		CaptchaData received = session.get(data.getKey());
		assertEquals(data.getKey(), received.getKey());
		// The config Properties survive the trip through the broker, so the request parameters
		// travel with the captcha.
		assertEquals("4", received.getConfig().getProperty("length"));
		// each get closes its receiver
		for (int wait = 0; wait < 50 && !queue.getConsumers().isEmpty(); wait++) {
			// Consumer removal may lag. Polling up to 50 times at 100 ms gives it about five
			// seconds before the check.
			Thread.sleep(100);
		}
		assertTrue(queue.getConsumers().isEmpty());
		// a miss waits for the receive timeout, 15 seconds
		assertNull(session.get(data.getKey()));
		// Only a NotImplementedException from here on lets the test pass; the result is not used.
		session.get(data.getKey(), false);
	}
}
