package com.ralrotra.yan.captcha.spi;

/**
 * One kind of captcha. Each subclass is named in META-INF/services so that CaptchaService finds it
 * with ServiceLoader, keyed by its mode code.
 */
public abstract class AbstractCaptchaProvider implements CaptchaHandlerInfo {

	/** A handler that draws one captcha; it keeps that captcha's state, so each call may give a new one. */
	public abstract CaptchaHandler getCaptchaGenerator();

	public abstract TicketHandler getTicketGenerator();

	public abstract ValidateHandler getValidator();
}
