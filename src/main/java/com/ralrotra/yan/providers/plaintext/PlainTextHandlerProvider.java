/*
 * Supplies the plain-text captcha mode, in which the challenge code reaches the client as text and
 * is not drawn into an image. It pairs a PlainTextHandler created on each call with one shared
 * PlainTextTicketHandler and one shared PlainTextValidateHandler. The mode code is read from
 * yan.plainmode in GlobalConfiguration.
 */
package com.ralrotra.yan.providers.plaintext;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.captcha.spi.AbstractCaptchaProvider;
import com.ralrotra.yan.captcha.spi.CaptchaHandler;
import com.ralrotra.yan.captcha.spi.TicketHandler;
import com.ralrotra.yan.captcha.spi.ValidateHandler;

public class PlainTextHandlerProvider extends AbstractCaptchaProvider
{

	/** The ticket generator. */
	private final TicketHandler ticketGenerator = new PlainTextTicketHandler();

	/** The validator. */
	private final ValidateHandler validator = new PlainTextValidateHandler();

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

		// A fixed type, which fits the ticket whose data is the code text.
		return "text/plain";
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
		return GlobalConfiguration.get("yan.plainmode");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralrotra.yan.captcha.spi.CaptchaHandlerInfo#getShortName()
	 */
	@Override
	public String getShortName()
	{
		return "Simple Plain Text";
	}

	
	/* (non-Javadoc)
	 * @see com.ralrotra.yan.captcha.spi.AbstractCaptchaProvider#getCaptchaGenerator()
	 */
	@Override
	public CaptchaHandler getCaptchaGenerator()
	{
		// A new instance per call, while the ticket and validate handlers are shared.
		return new PlainTextHandler();
	}

	/* (non-Javadoc)
	 * @see com.ralrotra.yan.captcha.spi.AbstractCaptchaProvider#getTicketGenerator()
	 */
	@Override
	public TicketHandler getTicketGenerator()
	{
		// The same shared instance on every call.
		return ticketGenerator;
	}

	/* (non-Javadoc)
	 * @see com.ralrotra.yan.captcha.spi.AbstractCaptchaProvider#getValidator()
	 */
	@Override
	public ValidateHandler getValidator()
	{
		return validator;
	}

}
