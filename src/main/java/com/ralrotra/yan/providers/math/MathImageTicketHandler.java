/*
 * Creates the per-request captcha data for the arithmetic-image mode and turns it into a ticket.
 * generateModel puts a random code, a new key and the provider's mode code into a CaptchaData.
 * toTicket later reads that data back and points the ticket's data at an image URL built from the
 * key.
 */
package com.ralrotra.yan.providers.math;

import com.ralrotra.yan.captcha.spi.CaptchaHandlerInfo;
import com.ralrotra.yan.captcha.spi.TicketHandler;
import com.ralrotra.yan.model.CaptchaData;
import com.ralrotra.yan.model.Ticket;
import com.ralrotra.yan.util.UUIDGenerator;
import com.ralrotra.yan.util.Util;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

/**
 * The Class MathImageTicketHandler.
 */
public class MathImageTicketHandler implements TicketHandler
{

	/**
	 * A single SecureRandom held in a static field and shared by every instance and call.
	 */
	private static final Random RANDOM = new SecureRandom();

	/**
	 * Gets the hint.
	 * 
	 * @return the hint
	 */
	public String getHint()
	{
		return "";
	}

	/**
	 * Gets the one code.
	 * 
	 * @param providerInfo
	 *            the provider info
	 * @return the one code
	 */
	public String getCode(Map<String, String> providerInfo) {
		// nextInt(100) gives 0 to 99 inclusive, returned as decimal text such as "42".
		// providerInfo is ignored, so a requested length has no effect in this mode.
		return String.valueOf(RANDOM.nextInt(100));
	}
	
	@Override
	public CaptchaData generateModel(String clientIP,
			Map<String,String> providerInfo, CaptchaHandlerInfo provider)
	{
		// The code and the key are made independently and then stored together with the client IP
		// and the provider info.
		String code = getCode(providerInfo);
		String key = UUIDGenerator.generate();
		String mode = provider.getModeCode();
		CaptchaData model = CaptchaData.build(code, clientIP, mode,
				providerInfo);
		model.setHint(getHint());
		model.setKey(key);
		return model;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralrotra.yan.captcha.spi.TicketHandler#toTicket(com.ralrotra
	 * .yan.model.CaptchaData, com.ralrotra.yan.captcha.spi.CaptchaHandlerInfo)
	 */
	@Override
	public Ticket toTicket(CaptchaData model, CaptchaHandlerInfo provider)
	{
		Ticket ticket = new Ticket();
		// The data holds a URL derived from the key rather than the code, unlike the plain-text
		// mode, where the data is the code itself.
		ticket.setData(Util.getImageUrl(model.getKey()));
		ticket.setCode(model.getCode());
		ticket.setKey(model.getKey());
		ticket.setType(provider.getMimeType());
		ticket.setHint(model.getHint());
		return ticket;
	}
	
}
