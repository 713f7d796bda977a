package com.ralrotra.yan.apikey;

/**
 * Lookup layer over the stored applications. Both getters may return a "localhost" entry that is
 * built in code rather than read from storage. Callers should not expect every returned entry to
 * match a stored row.
 */
public interface APIKeyService {
    /**
     * Returns <code>true</code> if APIKey is enabled.
     * @return <code>true</code> if APIKey is enabled.
     */
    boolean isApiKeyEnabled();

    /**
     * Retrieves the {@link ApiKeyEntry} associated with the existing
     * application with the given domain.
     * @param domain
     *          the domain name
     * @return
     *          the {@link ApiKeyEntry}, which can be <code>null</code> if a
     *          application was not found for the given domain
     */
    ApiKeyEntry getAppByDomain(String domain);

    /**
     * Retrieves the {@link ApiKeyEntry} with the given API Key, or a localhost
     * entry if no API Key is given and the <code>fromLocalhost</code> flag is
     * set to <code>true</code>.
     * @param apikey
     *          the APIKey
     * @param fromLocalhost
     *          if the request call was generated from Localhost
     * @return
     *          the {@link ApiKeyEntry} if one exists for the given apikey or
     *          if apikey is empty and the flag fromLocalhost is
     *          <code>true</code>. <code>null</code> otherwise.
     */
    ApiKeyEntry getAppByApiKey(String apikey, boolean fromLocalhost);
}
