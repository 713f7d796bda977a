/*
 * Accepts an answer only if it equals the stored code, ignoring case. A null model or a null input
 * fails.
 */
package com.ralrotra.yan.providers.plaintext;

import com.ralrotra.yan.captcha.spi.ValidateHandler;
import com.ralrotra.yan.model.CaptchaData;

public class PlainTextValidateHandler implements ValidateHandler
{

	@Override
	public boolean validate(CaptchaData model, String input)
	{
		if (model==null) return false;
		return model.getCode().equalsIgnoreCase(input);
	}

}
