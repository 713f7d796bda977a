/*
 * Accepts input that has the same characters as the code in any order, ignoring case.
 */
package com.ralrotra.yan.providers.tiled;

import com.ralrotra.yan.captcha.spi.ValidateHandler;
import com.ralrotra.yan.model.CaptchaData;

import java.util.Arrays;

public class TiledValidateHandler  implements ValidateHandler {

	@Override
	public boolean validate(CaptchaData model, String input) {
		if(model==null) return false;
		String code = model.getCode();
		char[] codechars = code.toUpperCase().toCharArray();
		char[] inputchars = input.toUpperCase().toCharArray();
		// Sorting both arrays ignores order but keeps counts, e.g. code "AbC" and input "cab" both
		// become "ABC", while "cabb" fails.
		Arrays.sort(codechars);
		Arrays.sort(inputchars);
		return  Arrays.equals(codechars, inputchars);
		 
	}

}
