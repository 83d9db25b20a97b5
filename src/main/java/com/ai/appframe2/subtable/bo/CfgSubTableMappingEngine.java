package com.ai.appframe2.subtable.bo;

import com.ai.appframe2.common.ServiceManager;

import java.util.Map;

/**
 * Reads CfgSubTableMappingBean rows.
 */
public class CfgSubTableMappingEngine {
  private CfgSubTableMappingEngine() {
  }

  /**
   * The rows meeting the condition (:name parameters from the map).
   */
  public static CfgSubTableMappingBean[] getBeans(String condition, Map parameters) throws Exception {
    return (CfgSubTableMappingBean[]) ServiceManager.getDataStore().retrieve(CfgSubTableMappingBean.class,
        CfgSubTableMappingBean.getObjectTypeStatic(), condition, parameters);
  }
}
