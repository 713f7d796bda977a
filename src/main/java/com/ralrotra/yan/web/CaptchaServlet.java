package com.ralrotra.yan.web;

import com.ralrotra.yan.captcha.CaptchaService;
import com.ralrotra.yan.captcha.spi.CaptchaHandler;
import com.ralrotra.yan.model.CaptchaData;
import com.ralrotra.yan.session.CaptchaSession;
import com.ralrotra.yan.util.HttpUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Draws the captcha at /captcha/&lt;key&gt; with its mode's handler. The entry stays in the session
 * for validation.
 */
@Singleton
public class CaptchaServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/** The name of the method that CaptchaModule times. */
	public static final String DRAW_METHOD = "draw";

	@Inject
	protected CaptchaSession session;
	@Inject
	protected CaptchaService captchaService;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		String path = req.getPathInfo();
		CaptchaData model = path == null ? null : session.get(path.substring(1), false);
		if (model == null) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		HttpUtil.noCache(res);
		res.setContentType(captchaService.getCaptchaGeneratorInfoByMode(model.getMode()).getMimeType());
		CaptchaHandler handler = captchaService.getCaptchaGeneratorByMode(model.getMode());
		handler.setModel(model);
		draw(handler, res.getOutputStream());
	}

	/** Writes the drawing; not private, so that the interceptor can time it. */
	protected void draw(CaptchaHandler handler, OutputStream out) throws IOException {
		handler.generate(out);
	}
}
