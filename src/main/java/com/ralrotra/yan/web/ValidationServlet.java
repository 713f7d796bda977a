/*
 * Checks a user's answer to a captcha. It requires ip and key parameters, looks up the CaptchaData
 * stored under the key, and rejects it if it was issued under a different API key. Otherwise the
 * ValidateHandler for the data's mode judges the code. Each outcome is written as a
 * ValidationResult, except a missing ip, which gets an error object, and all output is serialized
 * per alt. Outcomes after the lookup are logged with app name and ip.
 */
package com.ralrotra.yan.web;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.apikey.ApiKeyEntry;
import com.ralrotra.yan.captcha.CaptchaService;
import com.ralrotra.yan.captcha.spi.ValidateHandler;
import com.ralrotra.yan.model.CaptchaData;
import com.ralrotra.yan.model.ValidationResult;
import com.ralrotra.yan.session.CaptchaSession;
import com.ralrotra.yan.util.BeanConvertor;
import com.ralrotra.yan.util.HttpUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@Singleton
public class ValidationServlet extends HttpServlet {
	private static final long serialVersionUID = 2078864625353950980L;
	private Logger logger = Logger.getLogger(ValidationServlet.class);
	@Inject
	protected CaptchaSession session;
	@Inject
	protected CaptchaService captchaService;
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		this.service(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		this.service(req, resp);
	}

	/**
	 * This overrides the generic public service entry point, so requests of every HTTP method end
	 * up here, including those routed through doGet and doPost.
	 */
	public void service(ServletRequest req, ServletResponse resp)
			throws ServletException, IOException {
		resp.setContentType(HttpUtil.getContentTypeByAlt(req.getParameter(YanParameters.ALT)));
		ApiKeyEntry apiKeyEntry = (ApiKeyEntry) req.getAttribute(YanParameters.APIKEY_KEY_NAME);
		// A missing ip gets an error object, while a missing key (next check) gets a plain false
		// result.
		if(StringUtils.isEmpty(req.getParameter(YanParameters.IP))) {
			HttpUtil.writeResponse(resp,BeanConvertor.serialize(com.ralrotra.yan.model.Error.PARAMETER_OMITTED(),req.getParameter(YanParameters.ALT)));
			return;
		}
		if(StringUtils.isEmpty(req.getParameter(YanParameters.KEY))) {
			HttpUtil.writeResponse(resp,BeanConvertor.serialize(new ValidationResult(false, null),req.getParameter(YanParameters.ALT)));
			return;
		}
		String key = req.getParameter(YanParameters.KEY);
		String code = req.getParameter(YanParameters.CODE);
		String ip = req.getParameter(YanParameters.IP);
		CaptchaData model = session.get(key, true);
		// unknown or expired key
		if(model==null) {
			HttpUtil.writeResponse(resp,BeanConvertor.serialize(new ValidationResult(false, null),req.getParameter(YanParameters.ALT)));
			return;
		}
		String appName = apiKeyEntry.getAppName();
		// The check uses endsWith, so the stored key only has to end with the caller's key. For
		// example, a stored "xyzabc" passes for a caller with "abc". Data stored without a key
		// skips this check.
		if(model.getApiKey()!= null&& !model.getApiKey().endsWith(apiKeyEntry.getApikey())) {
			ValidationResult result = new ValidationResult(false,GlobalConfiguration.get("yan.message.apikeyMismatch"));
			HttpUtil.writeResponse(resp,BeanConvertor.serialize(result,req.getParameter(YanParameters.ALT)));
			logger.info("APIKEY mismatch, App:" + appName +" IP:" + ip);
			return;
		}
		ValidateHandler validator = captchaService.getValidatorByMode(model.getMode());
		// code may be null when the parameter is absent, and it is passed to the validator as is.
		if (validator.validate(model, code)) {
			HttpUtil.writeResponse(resp,BeanConvertor.serialize(new ValidationResult(true, null),req.getParameter(YanParameters.ALT)));
			logger.info("TRUE, App:" + appName +" IP:" + ip);
		} else {
			HttpUtil.writeResponse(resp,BeanConvertor.serialize(new ValidationResult(false, null),req.getParameter(YanParameters.ALT)));
			logger.info("FALSE, App:" + appName + " IP:" + ip);
		}
	}
	

}
