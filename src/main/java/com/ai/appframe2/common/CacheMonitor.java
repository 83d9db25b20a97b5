package com.ai.appframe2.common;

import java.util.List;

/**
 * The operations of the cache manager that a monitor reaches, locally or through
 * the MBean Appframe:name=CacheManager.
 */
public interface CacheMonitor {
  public Object get(String type, Object key);

  public void remove(String type, Object key);

  public void remove(String type);

  public String[] getTypes();

  public List query(String type, String key);
}
