package com.ai.monitor.analyse;

import com.ai.monitor.stat.db.AppframeStatEngine;

import java.util.Map;

/**
 * Reads StatChartByTypeBean rows from a query of its own (:name parameters from the map).
 */
public class StatChartByTypeEngine {
  private StatChartByTypeEngine() {
  }

  public static StatChartByTypeBean[] getBeansFromSql(String sql, Map parameters) throws Exception {
    return (StatChartByTypeBean[]) AppframeStatEngine.getBeansFromSql(StatChartByTypeBean.class,
        StatChartByTypeBean.getObjectTypeStatic(), sql, parameters);
  }
}
