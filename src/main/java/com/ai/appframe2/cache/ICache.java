package com.ai.appframe2.cache;

import java.util.List;
import java.util.Map;

/**
 * A cache registered with CacheFactory under its key; its entries are loaded on first use and
 * reloaded by the timer.
 */
public interface ICache {
  public void init(String cacheKey, List eProperties);

  public String getCacheKey();

  public void loadData() throws Exception;

  public void reloadData() throws Exception;

  public Object getData(Object dataKey) throws Exception;

  public boolean containsKey(Object key) throws Exception;

  public Map getDataMap() throws Exception;

  public boolean isCacheLoaded() throws Exception;
}
