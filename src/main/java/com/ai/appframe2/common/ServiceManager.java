package com.ai.appframe2.common;

import com.ai.appframe2.bo.ObjectTypeFactory;
import com.ai.appframe2.privilege.UserInfoInterface;

/**
 * The static entry to the framework's process-wide services.
 */
public class ServiceManager {
  private static final CacheManager s_cacheManager = new CacheManager();

  public static CacheManager getCacheManager() {
    return s_cacheManager;
  }

  // business objects (bo): types
  private static final ObjectTypeFactory s_objectTypeFactory = new ObjectTypeFactory();

  public static ObjectTypeFactory getObjectTypeFactory() {
    return s_objectTypeFactory;
  }

  // web (issue 9): the user of the thread and the user manager's class
  public static UserInfoInterface getUser() {
    return SessionManager.getUser();
  }

  /**
   * The UserManager class named by AIConfig.xml's UserManagerImplClass, or null.
   */
  public static String getUserManagerImplClass() {
    try {
      return AIConfigManager.getConfigItem("UserManagerImplClass");
    } catch (Exception ex) {
      throw new RuntimeException(ex.getMessage(), ex);
    }
  }
}
