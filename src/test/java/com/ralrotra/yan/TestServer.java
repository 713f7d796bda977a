/*
 * Starts the web app in an embedded Jetty the first time any test asks for its base URL. It then
 * sends plain HttpURLConnection requests and returns the status, content type and body of each.
 * Before starting, it points the API key store at a new database name under target/, so each run
 * begins with no keys. The server is shared by every test class in the JVM and is never stopped.
 * Its URL uses localhost while it listens on 127.0.0.1.
 */
package com.ralrotra.yan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.sf.json.JSONObject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web app started once for all tests from src/main/webapp/WEB-INF/web.xml in an embedded
 * Jetty on a free port, with its API key database under target/.
 */
public final class TestServer {

	private static String base;

	private TestServer() {
	}

	public static synchronized String baseUrl() throws Exception {
		if (base == null) {
			// The setting is put before start so it is in place as soon as the app runs.
			// System.nanoTime makes the name differ from run to run.
			GlobalConfiguration.put("yan.apikey.dbfilename", "./target/test-db/apikeys-" + System.nanoTime());
			// Port 0 lets the system pick a free port, which is read back from the connector after
			// start.
			Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			// With the parent loader first, the web app shares the test's classes, so
			// GlobalConfiguration here and in the app is the same class and the put above reaches
			// it.
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			// The first connector is the one made from the InetSocketAddress above.
			base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return base;
	}

	/** One HTTP exchange; referer may be null. */
	public static Response send(String method, String path, String body, String referer) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
		connection.setRequestMethod(method);
		if (referer != null) {
			connection.setRequestProperty("Referer", referer);
		}
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		// For a status of 400 or more, HttpURLConnection throws from getInputStream, so the error
		// stream is read instead. It may be null when there is no body.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(bytes);
			in.close();
		}
		return new Response(status, connection.getContentType(), bytes.toByteArray());
	}

	public static Response get(String path) throws Exception {
		return send("GET", path, null, null);
	}

	/** Registers an application through PUT /apikey/ and answers its API key. */
	public static String register(String appName, String domain) throws Exception {
		String body = "{\"appName\":\"" + appName + "\",\"domain\":\"" + domain + "\"}";
		// Answers the apikey field of the returned entry; the body's field names match those of
		// ApiKeyEntry.
		return JSONObject.fromObject(send("PUT", "/apikey/", body, null).text()).getString("apikey");
	}

	/** GET of a path that answers a JSON object. */
	public static JSONObject json(String path) throws Exception {
		return JSONObject.fromObject(get(path).text());
	}

	public static final class Response {
		public final int status;
		public final String contentType;
		public final byte[] bytes;

		Response(int status, String contentType, byte[] bytes) {
			this.status = status;
			this.contentType = contentType;
			this.bytes = bytes;
		}

		public String text() {
			return new String(bytes, StandardCharsets.UTF_8);
		}
	}
}
