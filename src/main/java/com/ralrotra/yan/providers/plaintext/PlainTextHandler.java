/*
 * Captcha handler that writes the stored code as UTF-8 bytes with no drawing. setModel must come
 * first, since generate reads the code from the model.
 */
package com.ralrotra.yan.providers.plaintext;

import com.ralrotra.yan.captcha.spi.CaptchaHandler;
import com.ralrotra.yan.model.CaptchaData;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the code as plain text.
 */
public class PlainTextHandler implements CaptchaHandler
{

	private CaptchaData model;

	@Override
	public void setModel(CaptchaData model)
	{
		this.model = model;
	}

	@Override
	public void generate(OutputStream outputStream) throws IOException
	{
		// A null model or code throws NullPointerException here.
		outputStream.write(model.getCode().getBytes(StandardCharsets.UTF_8));
		outputStream.flush();
	}

}
