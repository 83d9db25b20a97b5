package com.ai.appframe2.bo;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;

import java.sql.Connection;
import java.sql.Statement;

/**
 * Runs test set-up statements in a committed transaction on the shipped data source.
 */
public class BoTestData {
  public static final String DATA_SOURCE = "DEFAULT";

  public static void sql(String... statements) throws Exception {
    Session s = ServiceManager.getSession();
    s.startTransaction();
    try {
      Connection conn = s.getConnection();
      Statement st = conn.createStatement();
      for (String sql : statements)
        st.execute(sql);
      st.close();
      s.commitTransaction();
    } catch (Exception ex) {
      s.rollbackTransaction();
      throw ex;
    }
  }
}
