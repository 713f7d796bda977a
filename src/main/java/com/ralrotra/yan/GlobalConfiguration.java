/*
 * Loads yan.properties from the classpath once, in the static initializer, and serves its values
 * through typed getters. put changes the one shared Properties object for every later caller in
 * the same JVM, and the tests rely on this to switch settings while running. When the file sits in
 * a plain folder rather than inside a jar, that folder becomes the base that getPath resolves
 * relative values against.
 */
package com.ralrotra.yan;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The settings of the server, read once from yan.properties on the classpath.
 */
public class GlobalConfiguration {

	private static final String FILE_NAME = "yan.properties";

	private static final Properties properties = new Properties();

	/** The folder that holds yan.properties; relative paths are resolved against it. */
	private static File baseDir;

	static {
		// A missing file fails class initialization, so the first use of any getter throws.
		URL url = GlobalConfiguration.class.getClassLoader().getResource(FILE_NAME);
		if (url == null) {
			throw new IllegalStateException(FILE_NAME + " not found on the classpath");
		}
		try (InputStream in = url.openStream()) {
			properties.load(in);
			// Only a file: URL can be turned into a File. Loaded from a jar, baseDir stays null
			// and getPath returns values unchanged.
			if ("file".equals(url.getProtocol())) {
				baseDir = new File(url.toURI()).getParentFile();
			}
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException("Cannot read " + url, e);
		}
	}

	private GlobalConfiguration() {
	}

	public static String get(String key) {
		return properties.getProperty(key);
	}

	public static boolean getBoolean(String key) {
		return Boolean.parseBoolean(get(key));
	}

	/**
	 * get answers null for an absent key, so getInt, getFloat and getArray throw
	 * NullPointerException there, while getBoolean answers false.
	 */
	public static int getInt(String key) {
		return Integer.parseInt(get(key).trim());
	}

	public static float getFloat(String key) {
		return Float.parseFloat(get(key).trim());
	}

	public static String[] getArray(String key) {
		// Example: " a, b ,c" splits into three items that trim to a, b and c. An empty value
		// gives one empty item.
		String[] items = get(key).split(",");
		for (int i = 0; i < items.length; i++) {
			items[i] = items[i].trim();
		}
		return items;
	}

	public static List<String> getList(String key) {
		return Arrays.asList(getArray(key));
	}

	public static String getPath(String key) {
		File file = new File(get(key));
		// Example: with yan.properties in /srv/conf, the value data/db gives /srv/conf/data/db,
		// while /var/db is returned as it is.
		if (file.isAbsolute() || baseDir == null) {
			return file.getPath();
		}
		return new File(baseDir, file.getPath()).getPath();
	}

	public static void put(String key, String value) {
		properties.setProperty(key, value);
	}
}
