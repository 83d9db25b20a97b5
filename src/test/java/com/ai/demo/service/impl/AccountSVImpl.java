/*
 * Implements the demo service. echo, add and settings work on their arguments alone.
 * insertAndFail, insertThenCall and where reach the session through ServiceManager, either to
 * write rows of SVC_DEMO_ROW or to report on the current transaction. insertThenCall also looks up
 * another configured service by id and calls it.
 */
package com.ai.demo.service.impl;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.transaction.AITransactionManager;
import com.ai.demo.service.interfaces.IAccountSV;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class AccountSVImpl implements IAccountSV {
  /**
   * Empty by default, so echo returns only the trimmed text until setPrefix is called.
   */
  private String prefix = "";

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public String echo(String s) {
    // A null s throws NullPointerException from trim. For example, prefix "A:" with " x " gives
    // "A:x".
    return prefix + s.trim();
  }

  public long add(long a, int b) {
    // The int b widens to long before the addition, so any overflow wraps within the long range.
    return a + b;
  }

  public void insertAndFail(long id) throws Exception {
    insert(id);
    // Thrown only after the insert has run, so whether that row remains depends on what the
    // surrounding transaction does with the failure.
    throw new IllegalStateException("failed after inserting " + id);
  }

  public void insertThenCall(long id, String innerServiceId) throws Exception {
    insert(id);
    // Only IllegalStateException is swallowed. The inner call inserts id + 1, so the two rows
    // never share an id.
    try {
      ((IAccountSV) ServiceFactory.getService(innerServiceId)).insertAndFail(id + 1);
    } catch (IllegalStateException e) {
      // the inner failure is the inner transaction's business
    }
  }

  public java.util.Map settings(String prefix, long key) {
    return java.util.Collections.singletonMap(prefix + key, prefix);
  }

  public String where() throws Exception {
    AITransactionManager session = (AITransactionManager) ServiceManager.getSession();
    // Returns text such as "true:" followed by the data source name. The cast needs the session to
    // be an AITransactionManager.
    return session.isStartTransaction() + ":" + session.getDefualtDataSourceOfCurrentTransaction();
  }

  private void insert(long id) throws Exception {
    Connection conn = ServiceManager.getSession().getConnection();
    // The connection belongs to the session and is left open. Only the statement is closed, in
    // finally, even when executeUpdate fails.
    PreparedStatement ps = conn.prepareStatement("insert into SVC_DEMO_ROW(ID) values(?)");
    try {
      ps.setLong(1, id);
      ps.executeUpdate();
    } finally {
      ps.close();
    }
  }
}
