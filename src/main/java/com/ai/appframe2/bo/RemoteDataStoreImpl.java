/*
 * Each remote call wraps its work in a Work and hands it to inTransaction, which supplies a
 * connection from the current session. A transaction opened there is committed, or rolled back on
 * failure, by inTransaction alone. A transaction the caller already has open is left for the
 * caller to end. The connection is closed after every run.
 */
package com.ai.appframe2.bo;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.JVM;
import com.ai.appframe2.common.RemoteDataStore;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * The remote data store as this JVM serves it (SessionManager.getRemoteDataStore): the data
 * store and id generator of ServiceManager, each call in the open transaction or in one of its own.
 */
public class RemoteDataStoreImpl implements RemoteDataStore {

  public Timestamp getSysDate() {
    // The time comes from SysdateManager, not from a database query.
    return new Timestamp(SysdateManager.getCurrentTimeMillis());
  }

  public long getNewId(final String tableName) throws Exception {
    // Work returns Object, so the id travels boxed as a Long and is unboxed here.
    return ((Long) inTransaction(new Work() {
      public Object run(Connection conn) throws Exception {
        return new Long(ServiceManager.getIdGenerator().getNewId(tableName));
      }
    })).longValue();
  }

  public DataContainerInterface[] retrieve(final String sql, final Map parameters) throws Exception {
    return (DataContainerInterface[]) inTransaction(new Work() {
      public Object run(Connection conn) throws Exception {
        ResultSet rs = ServiceManager.getDataStore().retrieve(conn, sql, parameters);
        try {
          // A null type leaves each container untyped, so every column is kept under its
          // upper-cased label.
          return ServiceManager.getDataStore().retrieve(rs, DataContainer.class, null, -1, -1);
        } finally {
          rs.close();
        }
      }
    });
  }

  public int execute(final String sql, final Map parameters) throws Exception {
    return ((Integer) inTransaction(new Work() {
      public Object run(Connection conn) throws Exception {
        return new Integer(ServiceManager.getDataStore().execute(conn, sql, parameters));
      }
    })).intValue();
  }

  public void save(UserInfoInterface user, final DataContainerInterface[] dcs) throws Exception {
    inTransaction(new Work() {
      public Object run(Connection conn) throws Exception {
        ServiceManager.getDataStore().save(conn, dcs);
        return null;
      }
    });
  }

  /** The servers of AIRootConfig's server list (&lt;server servername rmiurl httpurl/&gt;). */
  public JVM[] getAppframeServerInfo() throws Exception {
    List list = new ArrayList();
    InputStream in = AIRootConfig.getServerInfo();
    // Without a server list the result is an empty array.
    if (in != null) {
      try {
        for (Iterator it = XmlUtil.parseXml(in).elementIterator("server"); it.hasNext();) {
          Element e = (Element) it.next();
          JVM jvm = new JVM();
          jvm.serverName = e.attributeValue("servername");
          jvm.jmxRmiUrl = e.attributeValue("rmiurl");
          jvm.jmxHttpUrl = e.attributeValue("httpurl");
          list.add(jvm);
        }
      } finally {
        in.close();
      }
    }
    return (JVM[]) list.toArray(new JVM[0]);
  }

  private interface Work {
    Object run(Connection conn) throws Exception;
  }

  /**
   * With a transaction already open, own is false: the work joins that transaction, and commit or
   * rollback is left to the code that opened it.
   */
  private static Object inTransaction(Work work) throws Exception {
    Session session = ServiceManager.getSession();
    boolean own = !session.isStartTransaction();
    if (own)
      session.startTransaction();
    try {
      Object result;
      Connection conn = session.getConnection();
      try {
        result = work.run(conn);
      } finally {
        // Closed in finally, so the connection is released whether the work returns or throws.
        conn.close();
      }
      if (own)
        session.commitTransaction();
      return result;
    } catch (Exception ex) {
      // Only a transaction opened here is rolled back; the exception is rethrown either way.
      if (own)
        session.rollbackTransaction();
      throw ex;
    }
  }
}
