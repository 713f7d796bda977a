package com.ralrotra.yan.providers.math;

import com.ralrotra.yan.providers.simple.SimpleImageHandler;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Draws the code, a number, as a sum of two numbers: 42 may be drawn as 17+25. The answer stays
 * the code.
 */
public class MathImageHandler extends SimpleImageHandler
{

	private static final Random RANDOM = new SecureRandom();

	@Override
	protected void setCode(String code)
	{
		int result = Integer.parseInt(code);
		int first = RANDOM.nextInt(result + 1);
		super.setCode(first + "+" + (result - first));
	}

}
