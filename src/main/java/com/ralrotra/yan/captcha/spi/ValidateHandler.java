package com.ralrotra.yan.captcha.spi;

import com.ralrotra.yan.model.CaptchaData;

/**
 * Checks a user's answer against a stored captcha.
 */
public interface ValidateHandler {

	boolean validate(CaptchaData model, String input);
}
