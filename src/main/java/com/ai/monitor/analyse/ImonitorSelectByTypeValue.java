package com.ai.monitor.analyse;

import com.ai.appframe2.common.DataStructInterface;

/**
 * The values of one com.ai.monitor.analyse.monitorSelectByType (stat rows summed by type) row.
 */
public interface ImonitorSelectByTypeValue extends DataStructInterface {
  public String getStatName();
  public long getSuccessnumber();
  public String getStatType();
  public long getNameHashCode();
  public long getAllnumber();
  public long getFailnumber();
  public long getSpendtime();
}
