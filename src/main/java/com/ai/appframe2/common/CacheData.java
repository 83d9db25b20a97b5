package com.ai.appframe2.common;

import java.io.Serializable;

/**
 * One cached entry as a monitor sees it: its type (the map name), key and object.
 */
public class CacheData implements Serializable {
  private String type;
  private Object key;
  private Object obj;

  public CacheData(String type, Object key, Object obj) {
    this.type = type;
    this.key = key;
    this.obj = obj;
  }

  public String getType() {
    return type;
  }

  public Object getKey() {
    return key;
  }

  public Object getObj() {
    return obj;
  }
}
