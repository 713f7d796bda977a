/*
 * Guice module that makes every injected CaptchaSession the EhCacheCaptchaSession, created once
 * and eagerly when the injector is built.
 */
package com.ralrotra.yan.session;

import com.ralrotra.yan.session.cache.ehcache.EhCacheCaptchaSession;
import com.google.inject.Binder;
import com.google.inject.Module;

public class CaptchaSessionModule implements Module {

	@Override
	public void configure(Binder binder) {
		binder.bind(CaptchaSession.class).to(EhCacheCaptchaSession.class).asEagerSingleton();
	}

}
