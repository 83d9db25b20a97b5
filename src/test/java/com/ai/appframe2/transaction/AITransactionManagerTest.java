/*
 * Exercises the session's transaction handling on a TRANS_T table created in H2 before the tests
 * run. It covers commit and rollback, nesting where only the outermost commit writes, suspend and
 * resume with a separate inner connection and done code, and connections not bound to the
 * transaction. It also covers data-source aliases, the flag that allows connections before a
 * start, and recovery after failed statements and a failed commit. Row checks go through exists,
 * which reads on a separate connection. The helpers insert, exists and table are reused by
 * TransactionServerTest.
 */
package com.ai.appframe2.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.DataSourceFactory;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.monitor.MonitorItem;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Transactions through ServiceManager.getSession() on the shipped transaction.xml and
 * data-source list (H2).
 */
public class AITransactionManagerTest {

    /**
     * TransactionServerTest's setup runs this too, and "if not exists" lets the second call pass.
     */
    @BeforeAll
    static void table() throws Exception {
        Connection conn = ServiceManager.getSession().getNewConnection();
        try {
            conn.createStatement().execute(
                    "create table if not exists TRANS_T (ID number(10) primary key, NAME varchar2(20))");
            conn.commit();
        } finally {
            conn.close();
        }
    }

    /**
     * Inserts a row with NAME "n" + id without committing, so whether the row lasts depends on the
     * caller's transaction.
     */
    static void insert(Connection conn, long id) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("insert into TRANS_T (ID, NAME) values (?, ?)");
        ps.setLong(1, id);
        ps.setString(2, "n" + id);
        ps.executeUpdate();
        ps.close();
    }

    /** Whether the row is there, seen from a connection of its own. */
    static boolean exists(long id) throws Exception {
        // A fresh connection outside the session's transaction is used, so rows the session has
        // not yet committed are not counted.
        Connection conn = ServiceManager.getSession().getNewConnection();
        try {
            PreparedStatement ps = conn.prepareStatement("select count(*) from TRANS_T where ID = ?");
            ps.setLong(1, id);
            ResultSet rs = ps.executeQuery();
            rs.next();
            // ID is the primary key, so the count can only be 0 or 1.
            return rs.getInt(1) == 1;
        } finally {
            conn.close();
        }
    }

    @Test
    void commitKeepsRowsAndRollbackDropsThem() throws Exception {
        Session session = ServiceManager.getSession();
        session.startTransaction();
        Connection conn = session.getConnection();
        insert(conn, 1);
        // With no name, getConnection returns the DEFAULT data source's connection, the very same
        // object.
        assertSame(conn, session.getConnection("DEFAULT"));
        PreparedStatement ps = conn.prepareStatement("insert into TRANS_T (ID, NAME) values (?, ?)");
        ps.setString(2, "n3"); // parameters bound in any order
        ps.setLong(1, 3);
        ps.executeUpdate();
        ps.close();
        conn.close(); // bound to the transaction: nothing happens
        session.commitTransaction();
        // Both rows become visible only after commitTransaction, which also ends the transaction.
        assertTrue(exists(1) && exists(3));
        assertFalse(session.isStartTransaction());

        // A second transaction on the same session is rolled back, so row 2 never persists.
        session.startTransaction();
        insert(session.getConnection(), 2);
        session.rollbackTransaction();
        assertFalse(exists(2));
    }

    @Test
    void onlyTheOutermostCommitActs() throws Exception {
        Session session = ServiceManager.getSession();
        session.startTransaction();
        // The second start nests inside the first. The first commit ends only the inner level, so
        // row 10 stays uncommitted and the transaction remains started.
        session.startTransaction();
        insert(session.getConnection(), 10);
        session.commitTransaction();
        assertTrue(session.isStartTransaction());
        assertFalse(exists(10));
        session.commitTransaction();
        assertTrue(exists(10));

        // an inner rollback leaves the transaction rollback-only
        session.startTransaction();
        session.startTransaction();
        insert(session.getConnection(), 11);
        session.rollbackTransaction();
        // The inner rollback marks the whole transaction, so the outer commit is refused and only
        // a rollback can end it.
        assertThrows(Exception.class, session::commitTransaction);
        session.rollbackTransaction();
        assertFalse(session.isStartTransaction());
        assertFalse(exists(11));
    }

    @Test
    void suspendRunsAnInnerTransactionOnItsOwnConnection() throws Exception {
        Session session = ServiceManager.getSession();
        session.startTransaction();
        Connection outer = session.getConnection();
        insert(outer, 20);
        // This done code belongs to the outer transaction and must come back after resume.
        long doneCode = ServiceManager.getDoneCode();
        // Suspend detaches the outer transaction and its connection, so the session reports no
        // transaction started.
        session.suspend();
        assertFalse(session.isStartTransaction());
        session.startTransaction();
        // The inner transaction has no done code until one is asked for. Asking then issues a new
        // one, larger than the outer one.
        assertFalse(ServiceManager.hasDoneCode());
        assertTrue(ServiceManager.getDoneCode() > doneCode);
        Connection inner = session.getConnection();
        assertNotSame(outer, inner);
        insert(inner, 21);
        // This commit writes only row 21, while row 20 stays pending on the suspended outer
        // connection.
        session.commitTransaction();
        session.resume();
        assertTrue(session.isStartTransaction());
        assertEquals(doneCode, ServiceManager.getDoneCode());
        // Resume restores the same connection and done code. The final rollback drops row 20 but
        // not row 21, which was already committed.
        assertSame(outer, session.getConnection());
        session.rollbackTransaction();
        assertTrue(exists(21));
        assertFalse(exists(20));
    }

    @Test
    void newConnectionIsNotBoundToTheTransaction() throws Exception {
        Session session = ServiceManager.getSession();
        session.startTransaction();
        // getNewConnection stands outside the transaction, so its own commit keeps row 30 even
        // though the session rolls back.
        Connection own = session.getNewConnection();
        assertNotSame(session.getConnection(), own);
        insert(own, 30);
        own.commit();
        own.close();
        session.rollbackTransaction();
        assertTrue(exists(30));
    }

    @Test
    void defaultAliasMapsToTheRealDataSource() throws Exception {
        AITransactionManager session = (AITransactionManager) ServiceManager.getSession();
        session.startTransaction();
        try {
            // The transaction's default alias DEFAULT maps to the real data source named base,
            // while the connection itself reports the alias.
            assertEquals("base", session.getDefualtDataSourceOfCurrentTransaction());
            assertEquals("DEFAULT", ((DBConnection) session.getConnection()).getDataSourceName());
            // suspendDataSource switches getConnection's default to MONITOR until resumeDataSource
            // restores DEFAULT.
            session.suspendDataSource("MONITOR");
            assertEquals("MONITOR", ((DBConnection) session.getConnection()).getDataSourceName());
            session.resumeDataSource();
            assertEquals("DEFAULT", ((DBConnection) session.getConnection()).getDataSourceName());
        } finally {
            session.rollbackTransaction();
        }
    }

    @Test
    void noConnectionBeforeStart() throws Exception {
        Session session = ServiceManager.getSession();
        // Without a started transaction, both connection lookups fail with SQLException, and
        // commit and resume have nothing to act on.
        assertThrows(SQLException.class, session::getConnection);
        assertThrows(SQLException.class, () -> session.getConnectionByRealDataSourceName("DEFAULT"));
        assertThrows(Exception.class, session::commitTransaction);
        assertThrows(Exception.class, session::resume);
    }

    /** GET_CONNECTION_BEFORE_START_TRANSACTION=Y, set as the class reads it at load. */
    @Test
    void connectionBeforeStartWhenAllowed() throws Exception {
        // The flag is a static field, so it is set by reflection here and reset in finally so that
        // later tests see it off again.
        Field flag = AITransactionManager.class.getDeclaredField("isCanGetConnectionOnNoStartTransaction");
        flag.setAccessible(true);
        flag.setBoolean(null, true);
        try {
            Session session = ServiceManager.getSession();
            Connection conn = session.getConnection();
            // A null real name still yields a connection, a different object from the default one,
            // so each call without a transaction opens its own.
            Connection other = session.getConnectionByRealDataSourceName(null);
            assertNotSame(conn, other);
            assertEquals("DEFAULT", ((DBConnection) conn).getDataSourceName());
            insert(conn, 50);
            // This connection is not bound to a transaction, so it needs its own commit, and close
            // really closes it.
            conn.commit();
            conn.close();
            other.close();
            assertTrue(conn.isClosed());
            assertTrue(exists(50));
        } finally {
            flag.setBoolean(null, false);
        }
    }

    @Test
    void failedStatementThenRollback() throws Exception {
        Session session = ServiceManager.getSession();
        session.startTransaction();
        Connection conn = session.getConnection();
        insert(conn, 40);
        // A duplicate key for row 40 and then an unknown column both fail, but the transaction
        // stays open for the rollback.
        assertThrows(SQLException.class, () -> insert(conn, 40));
        Statement stmt = conn.createStatement();
        assertThrows(SQLException.class, () -> stmt.executeQuery("select NO_SUCH_COLUMN from TRANS_T"));
        // The rollback must remove exactly one entry from the open-transaction list and close the
        // bound connection.
        int open = session.getOpenTransaction().length;
        session.rollbackTransaction();
        assertEquals(open - 1, session.getOpenTransaction().length);
        assertTrue(conn.isClosed());
        assertFalse(exists(40));
        // Shows that the session still works after the failures.
        nextTransactionCommitsOnANewConnection(session, conn, 40);
    }

    /** The session's next transaction opens a connection other than the old one and commits on it. */
    static void nextTransactionCommitsOnANewConnection(Session session, Connection old, int id) throws Exception {
        session.startTransaction();
        Connection next = session.getConnection();
        // The new connection must differ from the one the last rollback closed.
        assertNotSame(old, next);
        insert(next, id);
        session.commitTransaction();
        assertTrue(exists(id));
    }

    /** The session's status is in the open list. */
    static boolean open(AITransactionManager session) {
        // Each open-list entry carries the status's string form as m_statement, so matching on it
        // finds this session.
        String key = session.getCurrentTransactionStatus().toString();
        for (MonitorItem item : session.getOpenTransaction()) {
            if (item.m_statement.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** A data source whose connection refuses the first commit. */
    @Test
    void failedCommitRollsBackAndEndsTheTransaction() throws Exception {
        DataSourceFactory shipped = ServiceManager.getDBSrcManager();
        // A one-element array lets the lambda clear the flag, so only the first commit is refused.
        boolean[] refuse = {true};
        // The manager is built over a factory whose connections are proxies around the shipped
        // ones. Cache removal and DB type are passed straight through.
        AITransactionManager session = new AITransactionManager(new DataSourceFactory() {
            public Connection getConnection(String name) throws SQLException {
                Connection real = shipped.getConnection(name);
                return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Connection.class}, (p, m, a) -> {
                    if (m.getName().equals("commit") && refuse[0]) {
                        refuse[0] = false;
                        throw new SQLException("commit refused");
                    }
                    try {
                        // All other calls, and any later commit, go to the real connection. The
                        // reflection wrapper is unwrapped so the caller sees the original
                        // SQLException.
                        return m.invoke(real, a);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
            }

            public void removeConnectionFromcache(String name, Connection conn) throws SQLException {
                shipped.removeConnectionFromcache(name, conn);
            }

            public String getDataSourceDBType(String name) throws SQLException {
                return shipped.getDataSourceDBType(name);
            }
        });
        session.startTransaction();
        Connection conn = session.getConnection();
        insert(conn, 60);
        // The refused commit throws, and a rollback must still end the transaction, leaving it off
        // the open list and row 60 absent.
        assertThrows(Exception.class, session::commitTransaction);
        session.rollbackTransaction();
        assertFalse(open(session));
        assertFalse(exists(60));
        // The refuse flag is now cleared, so the next transaction's commit goes through.
        nextTransactionCommitsOnANewConnection(session, conn, 61);
    }
}
