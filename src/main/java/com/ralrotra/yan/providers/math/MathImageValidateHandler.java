/*
 * Checks answers for the arithmetic-image mode by inheriting the SimpleImageValidateHandler rule
 * unchanged.
 */
package com.ralrotra.yan.providers.math;

import com.ralrotra.yan.providers.simple.SimpleImageValidateHandler;

public class MathImageValidateHandler extends SimpleImageValidateHandler {}
