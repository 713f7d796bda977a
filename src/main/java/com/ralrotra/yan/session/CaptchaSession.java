package com.ralrotra.yan.session;

import com.ralrotra.yan.model.CaptchaData;

/**
 * Keyed store for captcha data; get(key) consumes the entry, while get(key, false) leaves it in
 * place.
 */
public interface CaptchaSession {

	public void put(String key, CaptchaData captchaData);

	/**
	 * get again the CaptchaData with Key parameter, notice this method will remove the
	 * stored CaptchaData
	 * 
	 * @param key
	 * @return
	 */
	public CaptchaData get(String key);

	/**
	 * 
	 * @param key
	 * @param clean whether remove the data after the get method
	 * @return
	 */
	public CaptchaData get(String key, boolean clean);

}
