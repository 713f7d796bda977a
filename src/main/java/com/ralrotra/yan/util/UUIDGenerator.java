package com.ralrotra.yan.util;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UUIDGenerator {

	private UUIDGenerator() {
	}

	/** A new random UUID. */
	public static String generate() {
		return UUID.randomUUID().toString();
	}

	/** A UUID derived from the application name and domain: the same pair gives the same key. */
	public static String generate(String appName, String domain) {
		return UUID.nameUUIDFromBytes((appName + "\n" + domain).getBytes(StandardCharsets.UTF_8))
				.toString();
	}
}
