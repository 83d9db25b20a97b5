package com.ai.appframe2.module;

import org.dom4j.Element;

/**
 * A part started from a module file: ModuleFactory sets its properties, hands it its inline
 * config and calls initial().
 */
public interface ModuleInitial {
  public void setConfigData(Element configData);

  public void initial();
}
