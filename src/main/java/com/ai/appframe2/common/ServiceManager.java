package com.ai.appframe2.common;

import com.ai.appframe2.bo.ObjectTypeFactory;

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
}
