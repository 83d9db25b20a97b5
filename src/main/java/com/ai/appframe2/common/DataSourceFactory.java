package com.ai.appframe2.common;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The data-source manager (ServiceManager.getDBSrcManager()): connections by data-source name.
 * DataSrcFactoryImpl implements it.
 */
public interface DataSourceFactory {
  public Connection getConnection(String dataSourceName) throws SQLException;

  public void removeConnectionFromcache(String dataSourceName, Connection conn) throws SQLException;

  public String getDataSourceDBType(String dataSourceName) throws SQLException;
}
