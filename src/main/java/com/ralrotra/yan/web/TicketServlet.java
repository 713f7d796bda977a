/*
 * Issues a captcha ticket. It requires an ip parameter, then picks a mode: the request's numeric
 * mode, or the configured default. That mode's TicketHandler builds the CaptchaData, which is
 * tagged with the caller's API key and stored in CaptchaSession under its own key. The ticket is
 * then written back in the format chosen by alt. ValidationServlet later finds the stored data by
 * that same key. The API key attribute comes from ApiKeyFilter, which must run first.
 */
package com.ralrotra.yan.web;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.apikey.ApiKeyEntry;
import com.ralrotra.yan.captcha.CaptchaService;
import com.ralrotra.yan.captcha.spi.TicketHandler;
import com.ralrotra.yan.model.CaptchaData;
import com.ralrotra.yan.model.Ticket;
import com.ralrotra.yan.session.CaptchaSession;
import com.ralrotra.yan.util.BeanConvertor;
import com.ralrotra.yan.util.HttpUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

@Singleton
public class TicketServlet extends HttpServlet {
	private static final long serialVersionUID = -6672696448785035920L;
	private static final Logger logger = Logger.getLogger(TicketServlet.class); 
	@Inject
	protected CaptchaSession session;
	@Inject
	protected CaptchaService captchaService;
	
	@Override
	protected void service(final HttpServletRequest req, final HttpServletResponse res)
			throws ServletException, IOException {
		res.setContentType(HttpUtil.getContentTypeByAlt(req.getParameter(YanParameters.ALT)));
		// Marks the response as not cacheable, so each request produces a new ticket.
		HttpUtil.noCache(res);

		// This attribute is set by ApiKeyFilter. If it is absent, copying the key onto the model
		// below throws.
		ApiKeyEntry apiKey = (ApiKeyEntry)req.getAttribute(YanParameters.APIKEY_KEY_NAME);
		String ip = null;
		if(!StringUtils.isEmpty(req.getParameter(YanParameters.IP))) {
			ip = req.getParameter(YanParameters.IP);
		} else {
			HttpUtil.writeResponse(res,BeanConvertor.serialize(com.ralrotra.yan.model.Error.PARAMETER_OMITTED(),req.getParameter(YanParameters.ALT)));
			return;
		}
		
		String mode = null;
		// isDigits accepts "2" but rejects "-1", "2a", an empty value or a missing parameter, and
		// any of those falls back to the default mode.
		if(NumberUtils.isDigits(req.getParameter(YanParameters.MODE))) {
			mode = req.getParameter(YanParameters.MODE);
		} else {
			mode = GlobalConfiguration.get("yan.defaultmode");
		}
		// Every request parameter is handed to the ticket handler as configuration.
		Map<String,String> configParams = HttpUtil.requestParamsToMap(req);
		TicketHandler ticketGen = captchaService.getTicketGeneratorByMode(mode);
		CaptchaData model = ticketGen.generateModel(ip,configParams,captchaService.getCaptchaGeneratorInfoByMode(mode));
		model.setApiKey(apiKey.getApikey());
		// The data is stored before the ticket is written, so a validation request that arrives
		// right after can find it.
		session.put(model.getKey(), model);
		Ticket ticket = ticketGen.toTicket(model, captchaService.getCaptchaGeneratorInfoByMode(mode));
		HttpUtil.writeResponse(res, BeanConvertor.serialize(ticket,req.getParameter(YanParameters.ALT)));
		// Logs the app name and ip in the form "appName|ip".
		logger.info(MessageFormat.format("{0}|{1}", apiKey.getAppName(),ip));
	}

	/**
	 * GET and POST are handled the same way.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		service(req, res);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		service(req, res);

	}

}
