package com.ai.appframe2.common;

import java.io.Serializable;

/**
 * The read side of a data row, as the grid tags render it: a value and its display attributes
 * by property name.
 */
public interface AIDataBase extends Serializable {
  public Object get(String name);

  public Object getDispalyAttr(String attrName, String displayAttrName);
}
