package com.ralrotra.yan.captcha.spi;

import com.ralrotra.yan.model.CaptchaData;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Draws a stored captcha. setModel must be called before generate.
 */
public interface CaptchaHandler {

	void setModel(CaptchaData model);

	void generate(OutputStream outputStream) throws IOException;
}
