package com.ai.appframe2.common;

import com.ai.appframe2.privilege.UserInfoInterface;

import java.sql.Timestamp;
import java.util.Map;

/**
 * The data store as a remote (EJB) service offers it: system date, new ids, `:name` queries and
 * statements, and saving containers on behalf of a user.
 */
public interface RemoteDataStore {
  public Timestamp getSysDate() throws Exception;

  public long getNewId(String tableName) throws Exception;

  public DataContainerInterface[] retrieve(String sql, Map parameters) throws Exception;

  public int execute(String sql, Map parameters) throws Exception;

  public void save(UserInfoInterface user, DataContainerInterface[] dcs) throws Exception;

  public JVM[] getAppframeServerInfo() throws Exception;
}
