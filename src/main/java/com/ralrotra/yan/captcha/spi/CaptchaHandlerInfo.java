package com.ralrotra.yan.captcha.spi;

/**
 * Describes one kind of captcha: its mode code, its names and the MIME type of its drawing.
 */
public interface CaptchaHandlerInfo {

	String getDescription();

	String getMimeType();

	String getModeCode();

	String getShortName();
}
