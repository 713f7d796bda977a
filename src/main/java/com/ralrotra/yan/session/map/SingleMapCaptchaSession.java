/*
 * Keeps captcha data in one concurrent map plus a synchronized insertion-ordered map of put times,
 * kept in step under the data map's lock. The constructor reads the timeout from
 * yan.expireminutes, in milliseconds, and starts a worker that each minute removes older entries
 * from both maps. get(key) removes what it returns; get(key, false) only reads.
 */
package com.ralrotra.yan.session.map;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.model.CaptchaData;
import com.ralrotra.yan.session.CaptchaSession;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SingleMapCaptchaSession implements CaptchaSession {

	private Logger logger = Logger.getLogger(SingleMapCaptchaSession.class);

	private final Map<String, CaptchaData> repository = new ConcurrentHashMap<String, CaptchaData>();

	private final Map<String, Long> timeTable = Collections.synchronizedMap(new LinkedHashMap<String, Long>());

	private final long DEFAULT_TIME_OUT;

	private SingleMapKeyCodeRepositoryUpdateWorker worker = new SingleMapKeyCodeRepositoryUpdateWorker();

	@Inject
	public SingleMapCaptchaSession() {
		DEFAULT_TIME_OUT = 60 * 1000 * GlobalConfiguration.getInt("yan.expireminutes");
		worker.scheduleUpdate();
	}

	@Override
	public void put(String key, CaptchaData captchaData) {

		synchronized (repository) {
			repository.put(key, captchaData);
			timeTable.put(key, System.currentTimeMillis());
		}
	}

	@Override
	public CaptchaData get(String key) {
		synchronized (repository) {
			// An entry is returned only if it is in both maps, and removing it from both under the
			// lock gives it to one caller only.
			if (repository.containsKey(key) && timeTable.containsKey(key)) {
				timeTable.remove(key);
				return repository.remove(key);
			} else {
				return null;
			}
		}
	}

	protected class SingleMapKeyCodeRepositoryUpdateWorker extends AbstractUpdateWorker {

		@Override
		public void update() {
			logger.info("Updating timeout table");
			Set<String> keys = timeTable.keySet();
			long current = System.currentTimeMillis();
			List<String> toRemove = new ArrayList<String>();
			synchronized (repository) {
				// entries are in insertion order, so stop at the first one that is still fresh
				for (String key : keys) {
					// Example: with yan.expireminutes at 5 the timeout is 300000 ms, so at current
					// 1000000 entries put before 700000 are collected.
					if (timeTable.get(key) < (current - DEFAULT_TIME_OUT)) {
						toRemove.add(key);
						logger.debug("Removing: " + key);
					} else {
						break;
					}
				}
			}
			// Keys are removed after the scan because removing while iterating the keySet would
			// throw ConcurrentModificationException.
			for (String key : toRemove) {
				synchronized (repository) {
					timeTable.remove(key);
					repository.remove(key);
				}
			}
			logger.info("Remaining: " + timeTable.size());
		}

	}

	@Override
	public CaptchaData get(String key, boolean removeOnGet) {
		if (removeOnGet) {
			synchronized (repository) {
				if (repository.containsKey(key) && timeTable.containsKey(key)) {
					timeTable.remove(key);
					return repository.remove(key);
				} else {
					return null;
				}
			}
		} else {
			return repository.get(key);
		}
	}

}
