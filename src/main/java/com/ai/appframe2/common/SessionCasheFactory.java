package com.ai.appframe2.common;

/**
 * The caches kept per HTTP session: one cache-manager map per session id, dropped when the
 * session ends or its user logs out.
 */
public class SessionCasheFactory {
  public static final String SESSION_CACHE_PREFIX = "SESSION_CACHE_";

  public static void clear(String sessionId) {
    ServiceManager.getCacheManager().remove(SESSION_CACHE_PREFIX + sessionId);
  }
}
