package com.ai.appframe2.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The process-wide cache: one synchronized map per name (type). The same instance is
 * returned for the same name, so callers may keep it in a static field.
 */
public class CacheManager implements CacheMonitor {
  private final Map m_maps = new HashMap();

  public Map getMap(String type) {
    synchronized (m_maps) {
      Map map = (Map) m_maps.get(type);
      if (map == null) {
        map = Collections.synchronizedMap(new HashMap());
        m_maps.put(type, map);
      }
      return map;
    }
  }

  public void put(String type, Object key, Object value) {
    getMap(type).put(key, value);
  }

  public Object get(String type, Object key) {
    return getMap(type).get(key);
  }

  public boolean containsKey(String type, Object key) {
    return getMap(type).containsKey(key);
  }

  public void remove(String type, Object key) {
    getMap(type).remove(key);
  }

  public void remove(String type) {
    getMap(type).clear();
  }

  public String[] getTypes() {
    synchronized (m_maps) {
      return (String[]) m_maps.keySet().toArray(new String[0]);
    }
  }

  /**
   * The entries whose type and key contain the given text (blank matches all).
   */
  public List query(String type, String key) {
    List result = new ArrayList();
    String[] types = getTypes();
    for (int i = 0; i < types.length; i++) {
      if (type != null && type.length() > 0 && types[i].indexOf(type) < 0) {
        continue;
      }
      Map map = getMap(types[i]);
      synchronized (map) {
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
          Map.Entry e = (Map.Entry) it.next();
          if (key != null && key.length() > 0 && String.valueOf(e.getKey()).indexOf(key) < 0) {
            continue;
          }
          Object v = e.getValue();
          result.add(new CacheData(types[i], e.getKey(), v == null ? null : v.toString()));
        }
      }
    }
    return result;
  }
}
