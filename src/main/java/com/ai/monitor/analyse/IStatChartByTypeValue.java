package com.ai.monitor.analyse;

import com.ai.appframe2.common.DataStructInterface;

/**
 * The values of one com.ai.monitor.analyse.StatChartByType (stat rows summed by period) row.
 */
public interface IStatChartByTypeValue extends DataStructInterface {
  public String getStatName();
  public long getSuccessnumber();
  public long getNameHashCode();
  public long getAllnumber();
  public long getFailnumber();
  public long getSpendtime();
  public long getPeriod();
}
