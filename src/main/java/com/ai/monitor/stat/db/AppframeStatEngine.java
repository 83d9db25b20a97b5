package com.ai.monitor.stat.db;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

/**
 * Reads AppframeStatBean rows from a query of its own (:name parameters from the map).
 */
public class AppframeStatEngine {
  private AppframeStatEngine() {
  }

  public static AppframeStatBean[] getBeansFromSql(String sql, Map parameters) throws Exception {
    return (AppframeStatBean[]) getBeansFromSql(AppframeStatBean.class, AppframeStatBean.getObjectTypeStatic(), sql,
        parameters);
  }

  /**
   * The rows of a query as containers of beanClass (an array of that class), on the connection
   * of the current transaction, or of one of its own when none is open. The stat query objects
   * of the console read their rows this way.
   */
  public static DataContainerInterface[] getBeansFromSql(Class beanClass, ObjectType type, String sql, Map parameters)
      throws Exception {
    boolean isStart = ServiceManager.getSession().isStartTransaction();
    if (!isStart)
      ServiceManager.getSession().startTransaction();
    try {
      Connection conn = ServiceManager.getSession().getConnection();
      try {
        ResultSet rs = ServiceManager.getDataStore().retrieve(conn, sql, parameters);
        try {
          return ServiceManager.getDataStore().retrieve(rs, beanClass, type, -1, -1);
        } finally {
          rs.close();
        }
      } finally {
        conn.close();
      }
    } finally {
      if (!isStart)
        ServiceManager.getSession().rollbackTransaction();
    }
  }
}
