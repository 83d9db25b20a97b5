package com.ai.monitor.analyse;

import com.ai.monitor.stat.db.AppframeStatEngine;

import java.util.Map;

/**
 * Reads StatChartByServerIdBean rows from a query of its own (:name parameters from the map).
 */
public class StatChartByServerIdEngine {
  private StatChartByServerIdEngine() {
  }

  public static StatChartByServerIdBean[] getBeansFromSql(String sql, Map parameters) throws Exception {
    return (StatChartByServerIdBean[]) AppframeStatEngine.getBeansFromSql(StatChartByServerIdBean.class,
        StatChartByServerIdBean.getObjectTypeStatic(), sql, parameters);
  }
}
