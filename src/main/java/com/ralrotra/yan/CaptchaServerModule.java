/*
 * Wires the captcha server's web layer under Guice: it installs the API key, captcha and session
 * modules so their bindings are available, then maps URL patterns to filters and servlets. Filters
 * run in the order declared, so ApiKeyFilter handles ticket, captcha and validation requests
 * before BaseUrlDetector does.
 */
package com.ralrotra.yan;

import com.ralrotra.yan.apikey.ApiKeyModule;
import com.ralrotra.yan.captcha.CaptchaModule;
import com.ralrotra.yan.session.CaptchaSessionModule;
import com.ralrotra.yan.web.APIKeyRSServlet;
import com.ralrotra.yan.web.ApiKeyFilter;
import com.ralrotra.yan.web.CaptchaServlet;
import com.ralrotra.yan.web.TicketServlet;
import com.ralrotra.yan.web.ValidationServlet;
import com.ralrotra.yan.web.helper.BaseUrlDetector;
import com.google.inject.servlet.ServletModule;

public class CaptchaServerModule extends ServletModule {
  
  @Override
  protected void configureServlets() {

    // ApiKeyModule
    install(new ApiKeyModule());
    // CaptchaModule
    install(new CaptchaModule());
    // CaptchaSessionModule
    install(new CaptchaSessionModule());

    // filters: API key check on the ticket, captcha and validation paths,
    // BaseUrlDetector on everything under /*
    filter("/ticket", "/captcha/*", "/validate").through(ApiKeyFilter.class);
    filter("/*").through(BaseUrlDetector.class);

    // serve Servlets
    serve("/ticket").with(TicketServlet.class);
    serve("/captcha/*").with(CaptchaServlet.class);
    serve("/validate").with(ValidationServlet.class);
    serve("/apikey/*").with(APIKeyRSServlet.class);

  }

}
