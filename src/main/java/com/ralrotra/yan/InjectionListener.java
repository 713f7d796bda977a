/*
 * Supplies the Guice servlet integration with its injector, built once from CaptchaServerModule
 * when the servlet context starts.
 */
package com.ralrotra.yan;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.servlet.GuiceServletContextListener;

public class InjectionListener extends GuiceServletContextListener {

  @Override
  protected Injector getInjector() {
    return Guice.createInjector(new CaptchaServerModule());
  }

}
