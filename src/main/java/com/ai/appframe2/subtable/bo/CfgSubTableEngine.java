package com.ai.appframe2.subtable.bo;

import com.ai.appframe2.common.ServiceManager;

import java.util.Map;

/**
 * Reads CfgSubTableBean rows.
 */
public class CfgSubTableEngine {
  private CfgSubTableEngine() {
  }

  /**
   * The rows meeting the condition (:name parameters from the map).
   */
  public static CfgSubTableBean[] getBeans(String condition, Map parameters) throws Exception {
    return (CfgSubTableBean[]) ServiceManager.getDataStore().retrieve(CfgSubTableBean.class,
        CfgSubTableBean.getObjectTypeStatic(), condition, parameters);
  }
}
