/*
 * Supplies the simple-image captcha mode. Each getCaptchaGenerator call returns a new
 * SimpleImageHandler, while one SimpleImageTicketHandler and one SimpleImageValidateHandler are
 * shared. The generator needs its CaptchaData through setModel before generate, because drawing
 * reads the code, sizes and level that setModel fills in.
 */
package com.ralrotra.yan.providers.simple;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.captcha.spi.AbstractCaptchaProvider;
import com.ralrotra.yan.captcha.spi.CaptchaHandler;
import com.ralrotra.yan.captcha.spi.TicketHandler;
import com.ralrotra.yan.captcha.spi.ValidateHandler;

/**
 * The Class SimpleImageHandlerProvider.
 */
public class SimpleImageHandlerProvider extends AbstractCaptchaProvider
{

	/** The ticket generator. */
	private final TicketHandler ticketGenerator = new SimpleImageTicketHandler();

	/** The validator. */
	private final ValidateHandler validator = new SimpleImageValidateHandler();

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
		// A new instance each time, because SimpleImageHandler keeps one request's code, sizes and
		// level in its fields and a shared instance would mix requests.
		return new SimpleImageHandler();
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
		// SimpleImageHandler.generate writes with the same yan.defaultImageFormat key, so this
		// type matches the bytes written; png gives image/png.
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
		// The mode code is read from yan.simplemode.
		return GlobalConfiguration.get("yan.simplemode");
	}

	@Override
	public String getShortName()
	{
		return "SimpleImage";
	}

	@Override
	public TicketHandler getTicketGenerator()
	{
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
