/*
 * Declares the per-thread transaction session. ServiceManager.getSession builds one
 * AITransactionManager per thread over the shared data-source manager. Callers start a
 * transaction, take connections, and end with a commit or a rollback.
 */
package com.ai.appframe2.common;

import com.ai.appframe2.monitor.MonitorItem;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The transaction session of the current thread (ServiceManager.getSession()): transactions,
 * their connections, suspend and resume, and the admin view of open transactions.
 * AITransactionManager implements it.
 */
public interface Session {
  public void startTransaction() throws Exception;

  public void startTransaction(String transactionName) throws Exception;

  public void commitTransaction() throws Exception;

  public void rollbackTransaction() throws Exception;

  public boolean isStartTransaction();

  public Connection getConnection() throws SQLException;

  public Connection getConnection(String dataSourceName) throws SQLException;

  public Connection getConnectionByRealDataSourceName(String dataSourceName) throws SQLException;

  /**
   * ServiceManager.getDoneCode closes the connection it takes from here itself.
   */
  public Connection getNewConnection() throws SQLException;

  public Connection getNewConnection(String dataSourceName) throws SQLException;

  /**
   * Meant as a pair with resume, as suspendDataSource is with resumeDataSource.
   */
  public void suspend() throws Exception;

  public void resume() throws Exception;

  public void suspendDataSource(String newDataSource);

  public void resumeDataSource();

  public String debuger();

  public MonitorItem[] getOpenTransaction();

  public void forceRollbackTransaction(String transaction) throws Exception;
}
