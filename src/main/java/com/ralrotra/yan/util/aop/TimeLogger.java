/*
 * Wraps an intercepted method call and logs at debug level how many milliseconds it took. The
 * timing is logged in a finally block, so it is logged even when the call throws, and the
 * exception still propagates unchanged.
 */
package com.ralrotra.yan.util.aop;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;

public class TimeLogger implements MethodInterceptor {
	private Logger logger = Logger.getLogger(TimeLogger.class);
	@Override
	public Object invoke(MethodInvocation mi) throws Throwable {
		long start = System.currentTimeMillis();
		Object ret = null;
		try {
			ret = mi.proceed();
		} finally {
			long end = System.currentTimeMillis();
			logger.debug("Captcha Generated in "+(end-start)+"ms.");
		}
		return ret;
	}

}
