/*
 * Resolves applications through the injected APIKeyManager and falls back to a synthetic
 * "localhost" entry for local callers. A configuration flag reports whether key checking is on.
 */
package com.ralrotra.yan.apikey;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.util.Util;
import com.google.inject.Inject;

import org.apache.commons.lang.StringUtils;

public class APIKeyServiceImpl implements APIKeyService {

    @Inject
    private APIKeyManager apiKeyManager;

    @Override
    public boolean isApiKeyEnabled() {
        return GlobalConfiguration.getBoolean("yan.apikey.enableapikey");
    }

    @Override
    public ApiKeyEntry getAppByApiKey(final String apikey, final boolean isLocal) {
        // Only the manager resolves a non-empty key, so an unknown key returns null even when the
        // request is local.
        if (StringUtils.isNotEmpty(apikey)) {
            return this.apiKeyManager.getAppByKey(apikey);
        } else if (isLocal) {
            return new ApiKeyEntry("localhost");
        }
        return null;
    }

    @Override
    public ApiKeyEntry getAppByDomain(final String domain) {
        if (StringUtils.isNotEmpty(domain)) {
            ApiKeyEntry apiKeyEntry = this.apiKeyManager.getAppByDomain(domain);
            if (apiKeyEntry != null) {
                return apiKeyEntry;
            }
            // This line runs only when no stored app matches, so a registered localhost domain
            // keeps its real entry.
            if (Util.isLocalhost(domain)) {
                return new ApiKeyEntry("localhost");
            }
        }
        return null;
    }

}
