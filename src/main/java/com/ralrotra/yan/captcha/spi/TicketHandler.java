package com.ralrotra.yan.captcha.spi;

import com.ralrotra.yan.model.CaptchaData;
import com.ralrotra.yan.model.Ticket;

import java.util.Map;

/**
 * Makes a new captcha for a client and the ticket that tells the application about it.
 */
public interface TicketHandler {

	CaptchaData generateModel(String ip, Map<String, String> configParams, CaptchaHandlerInfo info);

	Ticket toTicket(CaptchaData model, CaptchaHandlerInfo info);
}
