package com.ralrotra.yan.apikey;

import java.util.List;

/**
 * Interface to deal with the persistence layer that stores the information
 * about the application that register in Yan Server.
 * 
 */
public interface APIKeyManager {
  /**
   * Fetches an application given its API key.
   * 
   * @param apikey
   *          the API key of the application
   * @return the application for this API key or <code>null</code> if none
   *         exists for this key
   */
  ApiKeyEntry getAppByKey(String apikey);

  /**
   * Fetches an application given its URL, which is the domain.
   * 
   * @param url
   *          the url of the application
   * @return the application for this URL or <code>null</code> if none exists
   *         for this URL
   */
  ApiKeyEntry getAppByDomain(String url);

  /**
   * Registers an application associated with the given domain and with the
   * given application name.
   * 
   * @param appName
   *          the application name
   * @param domain
   *          the application domain
   * @return the registered entry with its generated API key
   */
  ApiKeyEntry register(String appName, String domain);

  /**
   * Returns a list of the stored entries.
   * 
   * @return the list of the stored entries
   */
  List<ApiKeyEntry> list();

  /**
   * Deletes the entry with the given API Key.
   * 
   * @param apikey
   *          the apikey to remove
   */
  void delete(String apikey);
}
