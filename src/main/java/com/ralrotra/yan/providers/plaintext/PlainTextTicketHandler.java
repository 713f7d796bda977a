/*
 * Builds plain-text captcha data. generateModel draws a code whose length comes from the request's
 * length entry or from configuration, capped at 8, and adds a new key and the provider's mode.
 * toTicket copies that data into a Ticket whose data holds the code itself.
 */
package com.ralrotra.yan.providers.plaintext;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.captcha.spi.CaptchaHandlerInfo;
import com.ralrotra.yan.captcha.spi.TicketHandler;
import com.ralrotra.yan.model.CaptchaData;
import com.ralrotra.yan.model.Ticket;
import com.ralrotra.yan.util.RandomCode;
import com.ralrotra.yan.util.UUIDGenerator;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

public class PlainTextTicketHandler implements TicketHandler
{

	/**
	 * Gets the code.
	 * 
	 * @param providerInfo
	 *            the provider info
	 * @return the code
	 */
	public String getCode(Map<String, String> providerInfo)
	{
		// A null map is replaced by an empty one so that the lookup below works, which leads to
		// the default length.
		if (providerInfo == null) providerInfo = new HashMap<String,String>();
		String lengthAsString = providerInfo.get("length");
		// A missing, empty or non-numeric length falls back to yan.defaultCodeLength.
		if (!NumberUtils.isDigits(lengthAsString))
		{
			lengthAsString = GlobalConfiguration.get("yan.defaultCodeLength");
		}
		// Only digit strings reach this point. isDigits rejects signs, so the value is never
		// negative, but a digit string too large for an int makes parseInt throw
		// NumberFormatException.
		int length = Integer.parseInt(lengthAsString);
		// hardcode here
		length = length > 8 ? 8 : length;
		// By this point the length is at most 8, including a configured default: "12" becomes 8
		// and "5" stays 5.
		return RandomCode.get(length);
	}

	/**
	 * Gets the hint.
	 * 
	 * @return the hint
	 */
	public String getHint()
	{
		return "";
	}

	/* (non-Javadoc)
	 * @see com.ralrotra.yan.captcha.spi.TicketHandler#generateModel(java.lang.String, java.util.Map, com.ralrotra.yan.captcha.spi.CaptchaHandlerInfo)
	 */
	@Override
	public CaptchaData generateModel(String clientIP,
			Map<String, String> providerInfo, CaptchaHandlerInfo provider)
	{
		// The code and the key are made independently and stored together with the client IP and
		// the provider info.
		String code = getCode(providerInfo);
		String key = UUIDGenerator.generate();
		String mode = provider.getModeCode();
		CaptchaData model = CaptchaData.build(code, clientIP, mode,
				providerInfo);
		model.setHint(getHint());
		model.setKey(key);
		return model;
	}

	/* (non-Javadoc)
	 * @see com.ralrotra.yan.captcha.spi.TicketHandler#toTicket(com.ralrotra.yan.model.CaptchaData, com.ralrotra.yan.captcha.spi.CaptchaHandlerInfo)
	 */
	@Override
	public Ticket toTicket(CaptchaData model, CaptchaHandlerInfo provider)
	{
		Ticket ticket = new Ticket();
		// Data and code are both the raw code, so the ticket's data shows the answer as plain
		// text.
		ticket.setData(model.getCode());
		ticket.setCode(model.getCode());
		ticket.setKey(model.getKey());
		ticket.setType(provider.getMimeType());
		ticket.setHint(model.getHint());
		return ticket;
	}

}
