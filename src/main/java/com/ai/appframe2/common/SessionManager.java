package com.ai.appframe2.common;

import com.ai.appframe2.privilege.SecurityFactory;
import com.ai.appframe2.privilege.UserInfoInterface;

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

  public static com.ai.appframe2.bo.ObjectTypeFactory getObjectTypeFactory() {
    return ServiceManager.getObjectTypeFactory();
  }

  /**
   * Drops every AIThreadLocal value of the current thread (request, user, context name, center
   * stack, call trace...).
   */
  public static void clearThreadLocals() {
    AIThreadLocal.clearAll();
  }

  // web: the user of the thread, the permission checks, the main page
  private static final ThreadLocal s_user = new AIThreadLocal();
  private static SecurityFactory s_securityFactory = null;

  public static UserInfoInterface getUser() {
    return (UserInfoInterface) s_user.get();
  }

  public static void setUser(UserInfoInterface user) {
    s_user.set(user);
  }

  /**
   * The permission checks, of the class named by AIConfig.xml's SecurityFactoryImplClass.
   */
  public static synchronized SecurityFactory getSecurityFactory() {
    if (s_securityFactory == null) {
      try {
        s_securityFactory = (SecurityFactory) Class.forName(AIConfigManager.getConfigItem("SecurityFactoryImplClass"),
            true, Thread.currentThread().getContextClassLoader()).newInstance();
      } catch (Exception ex) {
        throw new RuntimeException("SecurityFactoryImplClass: " + ex.getMessage(), ex);
      }
    }
    return s_securityFactory;
  }

  /**
   * The main page, from the context root.
   */
  public static String getMainWebPageUrl() {
    return "/main.jsp";
  }

  // tags: the field-type set and list-source factories
  public static com.ai.appframe2.set.FieldTypeSetDBFactory getSetFactory() {
    return com.ai.appframe2.set.FieldTypeSetDBFactory.getInstance();
  }

  public static com.ai.appframe2.listdatasource.ListDataSourceFactory getListSrcFactory() {
    return com.ai.appframe2.listdatasource.ListDataSourceFactory.getInstance();
  }

  // web: the remote data store as this JVM serves it (DefaultAction, AttachAction)
  private static final RemoteDataStore s_remoteDataStore = new com.ai.appframe2.bo.RemoteDataStoreImpl();

  public static RemoteDataStore getRemoteDataStore() {
    return s_remoteDataStore;
  }
}
