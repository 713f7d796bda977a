/*
 * Keeps captcha data in a cache created through the JSR-107 cache factory from a map of Ehcache
 * settings: up to 2160000 entries in memory, overflow to disk, and a time to live taken from
 * yan.expireminutes. get(key) is get(key, true), and get reads the entry and, when asked, removes
 * it, all under the instance lock.
 */
package com.ralrotra.yan.session.cache.ehcache;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.model.CaptchaData;
import com.ralrotra.yan.session.CaptchaSession;

import java.util.HashMap;
import java.util.Map;

import net.sf.jsr107cache.Cache;
import net.sf.jsr107cache.CacheEntry;
import net.sf.jsr107cache.CacheException;
import net.sf.jsr107cache.CacheFactory;
import net.sf.jsr107cache.CacheManager;

import org.apache.log4j.Logger;

public class JCacheCaptchaSession implements CaptchaSession {

	private static final Logger logger = Logger.getLogger(JCacheCaptchaSession.class);

	protected Cache cache = null;

	public JCacheCaptchaSession() {
		try {
			// If init throws, the exception is only logged and the cache field stays null.
			init();
		} catch (CacheException e) {
			logger.fatal(e.getMessage(), e);
		}
	}

	protected void init() throws CacheException {

		CacheManager cm = CacheManager.getInstance();

		CacheFactory cf = cm.getCacheFactory();

		Map<String, String> config = new HashMap<String, String>();

		// ehcache-jcache adds this cache to Ehcache's singleton CacheManager, where ehcache.xml
		// already holds the CaptchaSession cache of EhCacheCaptchaSession: the name must differ.
		config.put("name", "JCacheCaptchaSession");
		config.put("maxElementsInMemory", String.valueOf(2160000));
		config.put("overflowToDisk", "true");
		config.put("eternal", "false");
		// In seconds, so 5 minutes gives 300; the time to idle of 0 adds no idle limit.
		config.put("timeToLiveSeconds", String.valueOf(60 * GlobalConfiguration.getInt("yan.expireminutes")));
		config.put("timeToIdleSeconds", "0");
		config.put("diskPersistent", "false");
		config.put("diskExpiryThreadIntervalSeconds", "120");

		cache = cf.createCache(config);

	}

	@Override
	public CaptchaData get(String key) {
		return get(key, true);
	}


	@Override
	public void put(String key, CaptchaData captchaData) {
		cache.put(key, captchaData);
	}

	@Override
	public synchronized CaptchaData get(String key, boolean removeOnGet) {
		CacheEntry ce = cache.getCacheEntry(key);
		if (ce != null) {
			CaptchaData captchaData = (CaptchaData) ce.getValue();
			if (removeOnGet) {
				// clean after get ...
				cache.remove(key);
			}
			return captchaData;
		}
		return null;
	}
}

// vim: ai:ts=4:sw=4:noexpandtab
