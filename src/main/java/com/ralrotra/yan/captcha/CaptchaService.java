/*
 * Builds a map at construction of each captcha provider that ServiceLoader finds, keyed by mode
 * code. It then answers a mode's ticket generator, description, validator or drawing handler by
 * looking up that code. Being a singleton, it searches for providers only once. An unknown mode
 * gives null from each getter, so callers must check the result before using it.
 */
package com.ralrotra.yan.captcha;

import com.ralrotra.yan.captcha.spi.AbstractCaptchaProvider;
import com.ralrotra.yan.captcha.spi.CaptchaHandler;
import com.ralrotra.yan.captcha.spi.CaptchaHandlerInfo;
import com.ralrotra.yan.captcha.spi.TicketHandler;
import com.ralrotra.yan.captcha.spi.ValidateHandler;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.log4j.Logger;

/**
 * The captcha providers named in META-INF/services, found with ServiceLoader and keyed by mode
 * code. Each getter answers null for a mode that no provider has.
 */
@Singleton
public class CaptchaService {

	private static final Logger logger = Logger.getLogger(CaptchaService.class);

	private final Map<String, AbstractCaptchaProvider> providers = new HashMap<String, AbstractCaptchaProvider>();

	public CaptchaService() {
		for (AbstractCaptchaProvider provider : ServiceLoader.load(AbstractCaptchaProvider.class,
				CaptchaService.class.getClassLoader())) {
			// If two providers share a mode code, the one loaded later replaces the earlier in the
			// map, though both are logged.
			providers.put(provider.getModeCode(), provider);
			logger.info("Captcha mode " + provider.getModeCode() + ": " + provider.getShortName());
		}
	}

	public TicketHandler getTicketGeneratorByMode(String mode) {
		AbstractCaptchaProvider provider = providers.get(mode);
		return provider == null ? null : provider.getTicketGenerator();
	}

	/**
	 * The provider itself is the CaptchaHandlerInfo, so the map lookup is the whole answer.
	 */
	public CaptchaHandlerInfo getCaptchaGeneratorInfoByMode(String mode) {
		return providers.get(mode);
	}

	public ValidateHandler getValidatorByMode(String mode) {
		AbstractCaptchaProvider provider = providers.get(mode);
		return provider == null ? null : provider.getValidator();
	}

	/** A new drawing handler for the mode. */
	public CaptchaHandler getCaptchaGeneratorByMode(String mode) {
		// The provider is asked on every call, so whether the handler is new each time is up to
		// the provider. CaptchaServlet sets the model on it right afterwards.
		AbstractCaptchaProvider provider = providers.get(mode);
		return provider == null ? null : provider.getCaptchaGenerator();
	}
}
