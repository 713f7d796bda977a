/*
 * Stores captcha data in the Ehcache cache named CaptchaSession from the singleton CacheManager,
 * whose expiry init sets from yan.expireminutes. put wraps each value in an Element, and get(key)
 * is get(key, true), which returns the value and removes the entry.
 */
package com.ralrotra.yan.session.cache.ehcache;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.model.CaptchaData;
import com.ralrotra.yan.session.CaptchaSession;
import com.google.inject.Singleton;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.management.ManagementService;

@Singleton
public class EhCacheCaptchaSession implements CaptchaSession {

	private Cache cache;

	public EhCacheCaptchaSession() {
		init();
	}

	public synchronized void init() {

		CacheManager cm = CacheManager.getInstance();

		cache = cm.getCache("CaptchaSession");
		// Both limits are in seconds, so 5 minutes gives 300 of each: an entry ends 300 s after it
		// is stored, or 300 s after its last read if that comes first.
		cache.getCacheConfiguration().setTimeToLiveSeconds(60 * GlobalConfiguration
				.getInt("yan.expireminutes"));
		cache.getCacheConfiguration().setTimeToIdleSeconds(60 * GlobalConfiguration
				.getInt("yan.expireminutes"));

		if (GlobalConfiguration.getBoolean("yan.ehcache.monitoring")) {
			MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
			// Registers the CacheManager, its caches and their statistics as JMX beans, but not
			// the cache configurations.
			ManagementService.registerMBeans(cm, mbeanServer, true, true, false, true);
		}

	}

	public CaptchaData get(String key) {
		return get(key, true);
	}


	public void put(String key, CaptchaData captchaData) {
		Element element = new Element(key, captchaData);
		cache.put(element);
	}

	@Override
	public CaptchaData get(String key, boolean removeOnGet) {
		Element result = cache.get(key);
		if (result != null) {
			// Only the caller whose remove takes the entry gets it, so a captcha is handed out once.
			if (removeOnGet && !cache.remove(key)) {
				return null;
			}
			return (CaptchaData) result.getValue();
		}
		return null;
	}

}
