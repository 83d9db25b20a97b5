package com.ai.monitor.analyse;

/**
 * The values of one com.ai.monitor.analyse.StatChartByServerId (stat rows summed by server and period) row.
 */
public interface IStatChartByServerIdValue extends IStatChartByTypeValue {
  public String getServerId();
}
