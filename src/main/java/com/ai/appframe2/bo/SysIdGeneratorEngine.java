/*
 * Fetches every id-generator row from the service data store; the private constructor leaves only
 * the static method to call.
 */
package com.ai.appframe2.bo;

import com.ai.appframe2.common.ServiceManager;

/**
 * Reads the id-generator rows.
 */
public class SysIdGeneratorEngine {
  private SysIdGeneratorEngine() {
  }

  public static SysIdGeneratorBean[] getBeans() throws Exception {
    // The cast throws ClassCastException if the store returns another array type.
    return (SysIdGeneratorBean[]) ServiceManager.getDataStore().retrieve(SysIdGeneratorBean.class,
        SysIdGeneratorBean.getObjectTypeStatic(), null, null);
  }
}
