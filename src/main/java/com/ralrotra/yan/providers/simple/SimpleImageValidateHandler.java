/*
 * Checks a submitted answer against the code stored in CaptchaData. The math mode reuses this rule
 * unchanged.
 */
package com.ralrotra.yan.providers.simple;

import com.ralrotra.yan.captcha.spi.ValidateHandler;
import com.ralrotra.yan.model.CaptchaData;

/**
 * The Class SimpleImageValidateHandler.
 */
public class SimpleImageValidateHandler implements ValidateHandler {


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralrotra.yan.captcha.spi.ValidateHandler#validate(com.ralrotra
	 * .yan.model.CaptchaData, java.lang.String)
	 */
	@Override
	public boolean validate(CaptchaData model, String input) {
		// A null model counts as a failed check, not an error.
		if (model == null)
			return false;
		// Case is ignored, so "ab3" matches "AB3". A null input gives false.
		return model.getCode().equalsIgnoreCase(input);
	}

}
