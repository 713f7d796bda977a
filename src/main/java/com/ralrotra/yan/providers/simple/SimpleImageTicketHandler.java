package com.ralrotra.yan.providers.simple;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.captcha.spi.CaptchaHandlerInfo;
import com.ralrotra.yan.captcha.spi.TicketHandler;
import com.ralrotra.yan.model.CaptchaData;
import com.ralrotra.yan.model.Ticket;
import com.ralrotra.yan.util.RandomCode;
import com.ralrotra.yan.util.UUIDGenerator;
import com.ralrotra.yan.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

/**
 * The Class SimpleImageTicketHandler.
 */
public class SimpleImageTicketHandler implements TicketHandler {

	

	/**
	 * Gets the code.
	 * 
	 * @param providerInfo
	 *            the provider info
	 * @return the code
	 */
	public String getCode(Map<String, String> providerInfo) {
		// A null map means all defaults apply.
		if (providerInfo == null)
			providerInfo = new HashMap<String, String>();
		String lengthAsString = providerInfo.get("length");
		// A missing, empty or non-numeric length uses yan.defaultCodeLength.
		if (!NumberUtils.isDigits(lengthAsString)) {
			lengthAsString = GlobalConfiguration.get("yan.defaultCodeLength");
		}
		// The length is capped at 8 characters, so a request for 10 gives 8.
		int length = Integer.parseInt(lengthAsString);
		// hardcode here
		length = length > 8 ? 8 : length;
		return RandomCode.get(length);
	}

	/**
	 * Gets the hint.
	 * 
	 * @return the hint
	 */
	public String getHint() {
		return "";
	}

	@Override
	public CaptchaData generateModel(String clientIP,
			Map<String, String> providerInfo, CaptchaHandlerInfo provider) {
		String code = getCode(providerInfo);
		// The key is a fresh UUID. It names the captcha in the image URL, separate from the code.
		String key = UUIDGenerator.generate();
		String mode = provider.getModeCode();
		CaptchaData model = CaptchaData.build(code, clientIP, mode,
				providerInfo);
		model.setHint(getHint());
		model.setKey(key);
		return model;
	}

	

	/**
	 * To ticket.
	 * 
	 * @param model
	 *            the model
	 * @param provider
	 *            the provider
	 * @return the ticket
	 */
	@Override
	public Ticket toTicket(CaptchaData model, CaptchaHandlerInfo provider) {
		Ticket ticket = new Ticket();
		// Data is a URL built from the key, and the client loads the image from it.
		ticket.setData(Util.getImageUrl(model.getKey()));
		ticket.setCode(model.getCode());
		ticket.setKey(model.getKey());
		ticket.setType(provider.getMimeType());
		ticket.setHint(model.getHint());
		return ticket;
	}

	

}
