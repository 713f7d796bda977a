/*
 * Keeps captcha data in 16 shards chosen by the first character of the key, 0-9 or a-f, each a
 * concurrent map of data plus a synchronized insertion-ordered map of put times. A background
 * worker, started by the constructor, wakes each minute and drops entries older than
 * yan.expireminutes from both maps. Each shard's data map is also the lock that keeps its two maps
 * in step.
 */
package com.ralrotra.yan.session.map;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.model.CaptchaData;
import com.ralrotra.yan.session.CaptchaSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class MultiMapCaptchaSession implements CaptchaSession {

	private Logger logger = Logger.getLogger(MultiMapCaptchaSession.class);

	private final Map<Character, Map<String, CaptchaData>> repositories = new HashMap<>(
			17);

	private final Map<Character, Map<String, Long>> timeTables = new HashMap<>(17);

	private MultiMapKeyCodeRepositoryUpdateWorker worker = new MultiMapKeyCodeRepositoryUpdateWorker();

	/**
	 * Milliseconds, so 5 minutes gives 300000.
	 */
	private final long DEFAULT_TIME_OUT = 60 * 1000 * GlobalConfiguration.getInt("yan.expireminutes");

	public MultiMapCaptchaSession() {
		initRepositories();
		worker.scheduleUpdate();
	}

	protected void initRepositories() {
		String names = "0123456789abcdef";
		for (int i = 0; i < names.length(); ++i) {
			repositories.put(names.charAt(i), new ConcurrentHashMap<String, CaptchaData>());
			timeTables.put(names.charAt(i), Collections
					.synchronizedMap(new LinkedHashMap<String, Long>()));
		}
	}


	@Override
	public CaptchaData get(String key) {
		// The key must not be empty; a first character outside 0-9 and a-f finds no shard, so get
		// returns null.
		char index = key.charAt(0);
		Map<String, CaptchaData> repos = repositories.get(index);
		Map<String, Long> timeTable = timeTables.get(index);
		if (repos == null) {
			return null;
		}

		synchronized (repos) {
			// An entry counts only if it is in both maps, and removing it from both under the lock
			// hands it to one caller only.
			if (repos.containsKey(key) && timeTable.containsKey(key)) {
				timeTable.remove(key);
				return repos.remove(key);
			} else {
				return null;
			}
		}

	}


	@Override
	public void put(String key, CaptchaData captchaData) {
		// Keys must start with 0-9 or a-f, since no other character has a shard.
		char index = key.charAt(0);
		Map<String, CaptchaData> repos = repositories.get(index);
		Map<String, Long> timeTable = timeTables.get(index);
		synchronized (repos) {
			repos.put(key, captchaData);
			timeTable.put(key, System.currentTimeMillis());
		}
	}

	protected class MultiMapKeyCodeRepositoryUpdateWorker extends AbstractUpdateWorker {

		@Override
		public void update() {
			logger.info("Updating timeout table");
			Set<Character> indices = repositories.keySet();
			int remaining = 0;
			Map<String, Long> timeTable;
			Map<String, CaptchaData> repository;
			for (Character index : indices) {
				timeTable = timeTables.get(index);
				repository = repositories.get(index);
				Set<String> keys = timeTable.keySet();
				long current = System.currentTimeMillis();
				List<String> toRemove = new ArrayList<String>();
				synchronized (repository) {
					// entries are in insertion order, so stop at the first one that is still fresh
					for (String key : keys) {
						// Example: with a timeout of 300000 ms and current at 1000000, entries put
						// before 700000 are collected.
						if (timeTable.get(key) < (current - DEFAULT_TIME_OUT)) {
							toRemove.add(key);
							logger.debug("Removing: " + key);
						} else {
							break;
						}
					}
				}

				// Removing while iterating the keySet would throw ConcurrentModificationException,
				// so keys are collected first and removed afterward, each under the shard lock.
				for (String key : toRemove) {
					synchronized (repository) {
						timeTable.remove(key);
						repository.remove(key);
					}
				}

				remaining += timeTable.size();

			}
			logger.info("Remaining: " + remaining);
		}

	}

	@Override
	public CaptchaData get(String key, boolean removeOnGet) {
		char index = key.charAt(0);
		Map<String, CaptchaData> repos = repositories.get(index);
		Map<String, Long> timeTable = timeTables.get(index);
		if (repos == null) {
			return null;
		}

		if (removeOnGet) {
			synchronized (repos) {
				if (repos.containsKey(key) && timeTable.containsKey(key)) {
					timeTable.remove(key);
					return repos.remove(key);
				} else {
					return null;
				}
			}
		} else {
			// Without removal the value is read without the lock and stays stored until it expires
			// or is removed.
			return repos.get(key);
		}

	}

}
