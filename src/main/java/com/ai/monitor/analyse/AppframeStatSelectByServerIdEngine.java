package com.ai.monitor.analyse;

import com.ai.monitor.stat.db.AppframeStatEngine;

import java.util.Map;

/**
 * Reads AppframeStatSelectByServerIdBean rows from a query of its own (:name parameters from the map).
 */
public class AppframeStatSelectByServerIdEngine {
  private AppframeStatSelectByServerIdEngine() {
  }

  public static AppframeStatSelectByServerIdBean[] getBeansFromSql(String sql, Map parameters) throws Exception {
    return (AppframeStatSelectByServerIdBean[]) AppframeStatEngine.getBeansFromSql(AppframeStatSelectByServerIdBean.class,
        AppframeStatSelectByServerIdBean.getObjectTypeStatic(), sql, parameters);
  }
}
