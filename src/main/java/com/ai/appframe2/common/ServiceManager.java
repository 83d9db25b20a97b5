package com.ai.appframe2.common;

/**
 * The static entry to the framework's process-wide services.
 */
public class ServiceManager {
  private static final CacheManager s_cacheManager = new CacheManager();

  public static CacheManager getCacheManager() {
    return s_cacheManager;
  }
}
