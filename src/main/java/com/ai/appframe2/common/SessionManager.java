package com.ai.appframe2.common;

import javax.servlet.http.HttpServletRequest;

/**
 * The web state of the current thread (request, context path) and the web entry to the
 * framework's services.
 */
public class SessionManager {
  private static final ThreadLocal s_request = new AIThreadLocal();
  private static final ThreadLocal s_contextName = new AIThreadLocal();

  public static HttpServletRequest getRequest() {
    return (HttpServletRequest) s_request.get();
  }

  public static void setRequest(HttpServletRequest request) {
    s_request.set(request);
  }

  public static String getContextName() {
    return (String) s_contextName.get();
  }

  public static void setContextName(String contextName) {
    s_contextName.set(contextName);
  }

  public static CacheManager getCacheManager() {
    return ServiceManager.getCacheManager();
  }

  /**
   * Drops every AIThreadLocal value of the current thread (request, user, context name, center
   * stack, call trace...).
   */
  public static void clearThreadLocals() {
    AIThreadLocal.clearAll();
  }
}
