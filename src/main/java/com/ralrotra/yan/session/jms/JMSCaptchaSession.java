/*
 * Keeps captcha data as object messages on a JMS queue found through JNDI, each tagged with a
 * string property Key. The constructor opens one session and starts the connection, and any
 * failure is only logged. put sends a message that expires after yan.expireminutes. get(key)
 * consumes the first message whose Key matches, waiting up to 15 seconds, so reading also takes it
 * off the queue. get(key, removeOnGet) always throws.
 */
package com.ralrotra.yan.session.jms;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.model.CaptchaData;
import com.ralrotra.yan.session.CaptchaSession;

import java.util.Properties;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.lang.NotImplementedException;

@Deprecated
public class JMSCaptchaSession implements CaptchaSession {

	/**
	 * JNDI names looked up in init; the factory name is also passed in the context properties.
	 */
	private static final String CONNECTION_FACTORY_NAMES = "captcha_server_jms_queue_factory";

	private static final String QUEUE_NAME = "captcha_server_jms_queue";

	private static final Long RECEIVE_TIMEOUT = 15000L;

	private QueueConnection connection = null;

	private QueueSession session = null;

	private Queue reposQueue = null;


	public JMSCaptchaSession() {
		try {
			init();
		} catch (NamingException e) {
			Logger.getLogger(getClass().getName()).severe(e.getMessage());
		} catch (JMSException e) {
			Logger.getLogger(getClass().getName()).severe(e.getMessage());
		}
	}


	private void init() throws NamingException, JMSException {
		Properties env = loadProperties();
		InitialContext ctx = new InitialContext(env);
		QueueConnectionFactory connectionFactory = (QueueConnectionFactory) ctx
				.lookup(CONNECTION_FACTORY_NAMES);
		connection = connectionFactory.createQueueConnection();
		// false means no transaction, and with AUTO_ACKNOWLEDGE a received message is
		// acknowledged, and so removed from the queue, when receive returns.
		session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		reposQueue = (Queue) ctx.lookup(QUEUE_NAME);
		// Consumers get no messages until the connection is started.
		connection.start();
	}


	/**
	 * Builds the JNDI environment from the yan.jms settings; the queue.captcha_server_jms_queue
	 * entry maps the name looked up as QUEUE_NAME to the destination jms.captcha_server_jms_queue.
	 */
	private Properties loadProperties() {
		Properties env = new Properties();
		env.put(Context.SECURITY_PRINCIPAL,
				GlobalConfiguration.get("yan.jms.securityprincipal"));
		env.put(Context.SECURITY_CREDENTIALS,
				GlobalConfiguration.get("yan.jms.securitycredentials"));
		env.put(Context.INITIAL_CONTEXT_FACTORY,
				GlobalConfiguration.get("yan.jms.initialcontextfactory"));
		env.put(Context.PROVIDER_URL, GlobalConfiguration.get("yan.jms.providerurl"));
		env.put("connectionFactoryNames", CONNECTION_FACTORY_NAMES);
		env.put("queue.captcha_server_jms_queue", "jms.captcha_server_jms_queue");
		return env;
	}


	public CaptchaData get(String key) {
		try {

			// quotes in the key are doubled so it stays a single selector literal
			String filter = "Key = '" + String.valueOf(key).replace("'", "''") + "'";
			QueueReceiver receiver = session.createReceiver(reposQueue, filter);
			// Blocks for up to RECEIVE_TIMEOUT, 15000 ms, and gives null if no matching message
			// arrives; the receiver is closed before the result is checked.
			ObjectMessage msg = (ObjectMessage) receiver.receive(RECEIVE_TIMEOUT);
			receiver.close();
			if (msg == null) {
				return null;
			}
			return (CaptchaData) msg.getObject();

		} catch (JMSException e) {
			// A JMS error is logged and get returns null, the same as a missing key.
			Logger.getLogger(getClass().getName()).severe(e.getMessage());
		}
		return null;
	}

	public void put(String key, CaptchaData captchaData) {
		try {
			QueueSender sender = session.createSender(reposQueue);
			ObjectMessage msg = session.createObjectMessage();
			msg.setStringProperty("Key", key);
			msg.setObject(captchaData);
			// The provider drops the message after yan.expireminutes; for example, 5 minutes is a
			// time to live of 300000 ms. send sets the expiration from it.
			sender.setTimeToLive(GlobalConfiguration.getInt("yan.expireminutes") * 60 * 1000);
			sender.send(msg);
			sender.close();
		} catch (JMSException e) {
			Logger.getLogger(getClass().getName()).severe(e.getMessage());
		}
	}

	@Override
	public CaptchaData get(String key, boolean removeOnGet) {
		throw new NotImplementedException();
	}

}
