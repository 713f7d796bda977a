/*
 * Supplies the arithmetic-image captcha mode. It ties together a new MathImageHandler for drawing,
 * one shared MathImageTicketHandler for codes and tickets, and one shared MathImageValidateHandler
 * for checking answers. The MIME type and mode code are read from GlobalConfiguration on each call
 * rather than stored.
 */
package com.ralrotra.yan.providers.math;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.captcha.spi.AbstractCaptchaProvider;
import com.ralrotra.yan.captcha.spi.CaptchaHandler;
import com.ralrotra.yan.captcha.spi.TicketHandler;
import com.ralrotra.yan.captcha.spi.ValidateHandler;

/**
 * The Class MathImageHandlerProvider.
 */
public class MathImageHandlerProvider extends AbstractCaptchaProvider
{

	/** The ticket generator. */
	private final TicketHandler ticketGenerator = new MathImageTicketHandler();

	/** The validator. */
	private final ValidateHandler validator = new MathImageValidateHandler();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralrotra.yan.captcha.spi.AbstractCaptchaProvider#getCaptchaGenerator
	 * ()
	 */
	@Override
	public CaptchaHandler getCaptchaGenerator()
	{
		// A new instance on every call, unlike the ticket and validate handlers below, which are
		// created once and shared.
		return new MathImageHandler();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralrotra.yan.captcha.spi.CaptchaHandlerInfo#getDescription()
	 */
	@Override
	public String getDescription()
	{
		return "";
	}

	@Override
	public String getMimeType()
	{
		// Built from the yan.defaultImageFormat key, so for example png gives image/png.
		return "image/" + GlobalConfiguration.get("yan.defaultImageFormat");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralrotra.yan.captcha.spi.CaptchaHandlerInfo#getModeCode()
	 */
	@Override
	public String getModeCode()
	{
		// This value becomes the mode stored in each CaptchaData built by the ticket handler's
		// generateModel.
		return GlobalConfiguration.get("yan.mathmode");
	}

	@Override
	public String getShortName()
	{
		return "Algebra Image";
	}

	@Override
	public TicketHandler getTicketGenerator()
	{
		// The same instance on every call, created with the provider.
		return ticketGenerator;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralrotra.yan.captcha.spi.AbstractCaptchaProvider#getValidator()
	 */
	@Override
	public ValidateHandler getValidator()
	{
		return validator;
	}

}
