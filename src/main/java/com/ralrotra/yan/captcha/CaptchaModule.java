package com.ralrotra.yan.captcha;

import com.ralrotra.yan.util.aop.TimeLogger;
import com.ralrotra.yan.web.CaptchaServlet;
import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.matcher.AbstractMatcher;
import com.google.inject.matcher.Matchers;

import java.lang.reflect.Method;

public class CaptchaModule implements Module {

	@Override
	public void configure(final Binder binder) {
		// Eager singleton, so the providers are loaded when the injector starts.
		binder.bind(CaptchaService.class).asEagerSingleton();
		// TimeLogger times each drawing that CaptchaServlet makes.
		binder.bindInterceptor(Matchers.subclassesOf(CaptchaServlet.class), new AbstractMatcher<Method>() {
			@Override
			public boolean matches(Method method) {
				return method.getName().equals(CaptchaServlet.DRAW_METHOD);
			}
		}, new TimeLogger());
	}

}
