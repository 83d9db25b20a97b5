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
  private static final String REGION = "com.ai.appframe2.subtable.function.RegionIdFunctionImpl";
  private static final String FN = "com.ai.appframe2.subtable.function.";
  private static boolean s_subTables = false;

  /**
   * The sub-table rows and routed tables of SubTableFactoryTest. SubTableFactory reads its rows
   * once, at the JVM's first use of the data store, so each test class of the store puts them
   * in first (the tests run in alphabetical order, and com.ai.appframe2.bo comes first).
   */
  public static synchronized void subTables() throws Exception {
    if (s_subTables)
      return;
    s_subTables = true;
    sql("MERGE INTO CFG_TABLE_SPLIT KEY(TABLE_NAME) VALUES ('INS_PROD', 'T[TABLE]_C[REGION_ID]', 'U', null)",
        "MERGE INTO CFG_TABLE_SPLIT KEY(TABLE_NAME) VALUES ('BILL', 'T[TABLE]_C[DONE_DATE]', '1', null)",
        "MERGE INTO CFG_TABLE_SPLIT KEY(TABLE_NAME) VALUES ('LOG', 'T[TABLE]_C[DONE_DATE]', 'U', null)",
        "MERGE INTO CFG_TABLE_SPLIT KEY(TABLE_NAME) VALUES ('ORD', 'T[TABLE]_C[CHANNEL]', 'U', null)",
        "MERGE INTO CFG_TABLE_SPLIT KEY(TABLE_NAME) VALUES ('OFF', 'T[TABLE]_C[CHANNEL]', 'X', null)",
        "MERGE INTO CFG_TABLE_SPLIT_MAPPING KEY(TABLE_NAME, COLUMN_NAME) VALUES ('@GLOBAL_TABLE@', 'REGION_ID', '" + REGION + "', 'U', null)",
        "MERGE INTO CFG_TABLE_SPLIT_MAPPING KEY(TABLE_NAME, COLUMN_NAME) VALUES ('BILL', 'DONE_DATE', '" + FN + "YYYYMMFunctionImpl', 'U', null)",
        "MERGE INTO CFG_TABLE_SPLIT_MAPPING KEY(TABLE_NAME, COLUMN_NAME) VALUES ('LOG', 'DONE_DATE', '" + FN + "MMFunctionImpl', 'U', null)",
        "MERGE INTO CFG_TABLE_SPLIT_MAPPING KEY(TABLE_NAME, COLUMN_NAME) VALUES ('ORD', 'CHANNEL', '" + FN + "NormalFunctionImpl', 'U', null)",
        "CREATE TABLE IF NOT EXISTS INS_PROD_571 (PROD_ID NUMBER(12) PRIMARY KEY, REGION_ID VARCHAR2(10), NAME VARCHAR2(50))",
        "CREATE TABLE IF NOT EXISTS INS_PROD_572 (PROD_ID NUMBER(12) PRIMARY KEY, REGION_ID VARCHAR2(10), NAME VARCHAR2(50))");
  }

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
