/*
 * Creates the captcha model for the tiled mode, made up of a random code of configured length, a
 * hint naming a randomly chosen icon type, and a generated key. toTicket copies those fields into
 * a Ticket whose data is an image URL built from the key. TiledCaptchaHandler later parses the
 * hint back with the same yan.multitile.{config}.hint template to find the target type.
 */
package com.ralrotra.yan.providers.tiled;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.captcha.spi.CaptchaHandlerInfo;
import com.ralrotra.yan.captcha.spi.TicketHandler;
import com.ralrotra.yan.model.CaptchaData;
import com.ralrotra.yan.model.Ticket;
import com.ralrotra.yan.util.RandomCode;
import com.ralrotra.yan.util.UUIDGenerator;
import com.ralrotra.yan.util.Util;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TiledTicketHandler implements TicketHandler {

	 protected String getCode(int length) {
        return new String(RandomCode.getSample(length));
    }


    protected String getHint(String config) {
        List<String> iconNames = TiledResources.getNames(config);
        // Every type name of the config is equally likely to become the target.
        String iconName = iconNames.get(new Random().nextInt(iconNames.size()));
        String hintTemplate = GlobalConfiguration.get(MessageFormat.format(
                "yan.multitile.{0}.hint", config));
        // Fills {0} of the template with the type name, e.g. "Find the {0}" becomes "Find the
        // cat".
        return MessageFormat.format(hintTemplate, iconName);
    }

	@Override
	public CaptchaData generateModel(String ip, Map<String, String> configParams, CaptchaHandlerInfo info) {
		  // Same resolution rule as TiledCaptchaHandler, so the code length and hint come from the
		  // config the image will use.
		  String config = getConfigName(configParams);
		  String code = getCode(GlobalConfiguration.getInt(MessageFormat
	                .format("yan.multitile.{0}.codelength", config)));

	        CaptchaData model = new CaptchaData();
	        model.setCode(code);
	        model.setIp(ip);
	        model.setMode(info.getModeCode());
	        model.setConfig(configParams);
	        model.setHint(getHint(config));
	        model.setKey(UUIDGenerator.generate());
		return model;
	}

	@Override
	public Ticket toTicket(CaptchaData model, CaptchaHandlerInfo info) {
		Ticket ticket = new Ticket();
		ticket.setData(Util.getImageUrl(model.getKey()));
		ticket.setCode(model.getCode());
		ticket.setType(info.getMimeType());
		ticket.setHint(model.getHint());
		ticket.setKey(model.getKey());
		return ticket;
	}

	/**
	 * Only names listed in yan.multitile.config are accepted; null or unknown input gives the
	 * default.
	 */
	private String getConfigName(Map<String, String> configParams) {
		if (configParams != null
				&& configParams.containsKey(TiledCaptchaHandler.CONFIG)) {
			String userDefinedConfig = configParams
					.get(TiledCaptchaHandler.CONFIG);
			if (GlobalConfiguration.getList("yan.multitile.config").contains(
					userDefinedConfig))
				return userDefinedConfig;
		}
		return GlobalConfiguration.get("yan.multitile.default");
	}
}
