package com.ai.appframe2.common;

import com.ai.appframe2.bo.DataStoreImpl;
import com.ai.appframe2.bo.IdGenerator;
import com.ai.appframe2.bo.ObjectTypeFactory;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.subtable.SubTableDataStoreImpl;
import com.ai.appframe2.transaction.AITransactionManager;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;
import com.ai.appframe2.transaction.dbdatasource.DataSrcFactoryImpl;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * The static entry to the framework's process-wide services.
 */
public class ServiceManager {
  private static final CacheManager s_cacheManager = new CacheManager();

  public static CacheManager getCacheManager() {
    return s_cacheManager;
  }

  // business objects (bo): types, the data store and ids
  private static final ObjectTypeFactory s_objectTypeFactory = new ObjectTypeFactory();

  public static ObjectTypeFactory getObjectTypeFactory() {
    return s_objectTypeFactory;
  }

  private static final DataStoreImpl s_dataStore = new SubTableDataStoreImpl();
  private static final IdGenerator s_idGenerator = new IdGenerator();

  public static DataStoreImpl getDataStore() {
    return s_dataStore;
  }

  public static IdGenerator getIdGenerator() {
    return s_idGenerator;
  }

  // web: the user of the thread and the user manager's class
  public static UserInfoInterface getUser() {
    return SessionManager.getUser();
  }

  /**
   * The UserManager class named by AIConfig.xml's UserManagerImplClass, or null.
   */
  public static String getUserManagerImplClass() {
    try {
      return AIConfigManager.getConfigItem("UserManagerImplClass");
    } catch (Exception ex) {
      throw new RuntimeException(ex.getMessage(), ex);
    }
  }

  // ---- transactions and data sources (trans) ----

  /** The data-source list read by getDBSrcManager, at the classpath root. */
  public static final String DATASOURCE_FILE_NAME = "aisystem.ini";

  private static DataSourceFactory s_dbSrcManager;

  private static final ThreadLocal s_session = new ThreadLocal();
  private static final ThreadLocal s_doneCode = new ThreadLocal();
  private static final ThreadLocal s_opDateTime = new ThreadLocal();

  /**
   * The transaction session of the current thread: one AITransactionManager per thread over the
   * data-source manager.
   */
  public static Session getSession() {
    Session session = (Session) s_session.get();
    if (session == null) {
      session = new AITransactionManager(getDBSrcManager());
      s_session.set(session);
    }
    return session;
  }

  /**
   * The process-wide data-source manager, built once from the data-source list.
   */
  public static synchronized DataSourceFactory getDBSrcManager() {
    if (s_dbSrcManager == null) {
      try {
        InputStream in = AIRootConfig.getConfigInfo(DATASOURCE_FILE_NAME);
        if (in == null) {
          throw new RuntimeException("没有找到数据源配置文件：" + DATASOURCE_FILE_NAME);
        }
        try {
          s_dbSrcManager = new DataSrcFactoryImpl(in);
        } finally {
          in.close();
        }
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    return s_dbSrcManager;
  }

  /**
   * The configured database type of a data source; a blank one means ORACLE.
   */
  public static String getDataSourceDBType(String dataSourceName) throws SQLException {
    return getDBSrcManager().getDataSourceDBType(dataSourceName);
  }

  /**
   * The database type of a connection: the configured type of its data source for a framework
   * connection, otherwise the driver's product name in upper case ("DB2" for any DB2 product).
   */
  public static String getDatabaseType(Connection conn) throws SQLException {
    if (conn instanceof DBConnection) {
      return ((DBConnection) conn).getDbType();
    }
    String name = conn.getMetaData().getDatabaseProductName().toUpperCase();
    return name.startsWith("DB2") ? "DB2" : name;
  }

  /**
   * The done code (business operation number) of the current thread. Without one, a new number
   * is taken from the sequence SEQ_DONE_CODE and kept until cleared; a transaction's first start
   * clears it.
   */
  public static long getDoneCode() throws Exception {
    Long doneCode = (Long) s_doneCode.get();
    if (doneCode == null) {
      Connection conn = getSession().getNewConnection();
      try {
        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery("select SEQ_DONE_CODE.NextVal from dual");
        rs.next();
        doneCode = Long.valueOf(rs.getLong(1));
        stmt.close();
      } finally {
        conn.close();
      }
      s_doneCode.set(doneCode);
    }
    return doneCode.longValue();
  }

  public static boolean hasDoneCode() {
    return s_doneCode.get() != null;
  }

  public static void setDoneCode(Long doneCode) {
    s_doneCode.set(doneCode);
  }

  public static void clearDoneCode() {
    s_doneCode.set(null);
  }

  /**
   * The operation time of the current thread; without one, the current time is taken and kept
   * until cleared, so all rows of one transaction carry the same time.
   */
  public static Timestamp getOpDateTime() throws Exception {
    Timestamp opDateTime = (Timestamp) s_opDateTime.get();
    if (opDateTime == null) {
      opDateTime = new Timestamp(System.currentTimeMillis());
      s_opDateTime.set(opDateTime);
    }
    return opDateTime;
  }

  public static boolean hasOpDateTime() {
    return s_opDateTime.get() != null;
  }

  public static void setOpDateTime(Timestamp opDateTime) {
    s_opDateTime.set(opDateTime);
  }

  public static void clearOpDateTime() {
    s_opDateTime.set(null);
  }
}
