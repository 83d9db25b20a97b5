package com.ai.appframe2.bo.idgenerator.interfaces;

import com.ai.appframe2.bo.SysIdGeneratorBean;

/**
 * The id-generator rows as a service.
 */
public interface ISysIdGeneratorSV {
  public SysIdGeneratorBean[] getAllSysIdGeneratorBeans() throws Exception;
}
