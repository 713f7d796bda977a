/*
 * Connects the tiled captcha pieces to the provider framework, sharing one ticket handler and one
 * validator across calls. The MIME type and mode code come from global configuration.
 */
package com.ralrotra.yan.providers.tiled;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.captcha.spi.AbstractCaptchaProvider;
import com.ralrotra.yan.captcha.spi.CaptchaHandler;
import com.ralrotra.yan.captcha.spi.TicketHandler;
import com.ralrotra.yan.captcha.spi.ValidateHandler;

public class TiledCaptchaHandlerProvider extends AbstractCaptchaProvider {
    private final TicketHandler ticketGenerator = new TiledTicketHandler();
    private final ValidateHandler validator = new TiledValidateHandler();

    @Override
    public String getDescription() {

        return "";
    }

    @Override
    public String getMimeType() {
        // E.g. a configured format "png" gives "image/png", matching the format generate writes.
        return "image/"
                + GlobalConfiguration
                        .get("yan.defaultImageFormat");
    }

    @Override
    public String getModeCode() {

        return GlobalConfiguration.get("yan.multitilemode");
    }

    @Override
    public String getShortName() {

        return "Multi-Tiled";
    }

    @Override
    public CaptchaHandler getCaptchaGenerator() {

        // A new handler per call, because setModel fills per-captcha fields and lists that are
        // only appended to.
        return new TiledCaptchaHandler();
    }

    @Override
    public TicketHandler getTicketGenerator() {

        return ticketGenerator;
    }

    @Override
    public ValidateHandler getValidator() {

        return validator;
    }

}
