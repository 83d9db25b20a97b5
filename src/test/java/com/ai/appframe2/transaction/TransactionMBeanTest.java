/*
 * Drives the Transaction and DBConnection MBeans the way the admin console does. A transaction
 * opened on the test thread must appear in the open list, the debug text and the JMX count. A
 * forced rollback issued from another thread must end it and close its connection, and a forced
 * close must end an unbound connection. A second test registers a capturing monitor filter and
 * checks that a statement execution with its argument, the transaction start and the rollback all
 * reach it.
 */
package com.ai.appframe2.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.monitor.MonitorItem;
import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;
import com.ai.appframe2.monitor.poster.filter.IMonitorDataFilter;
import com.ai.appframe2.monitor.poster.filter.MonitorConfig;
import com.ai.appframe2.monitor.poster.filter.MonitorRuleFilterManager;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;
import com.ai.appframe2.transaction.dbconnmanager.DBConnectionMBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

/**
 * The admin view of open transactions and connections, locally and over JMX, as the console
 * uses it: list them, then force a rollback or a close from another thread.
 */
public class TransactionMBeanTest {

    /**
     * Searches linearly by the m_statement key and returns null when no entry matches.
     */
    static MonitorItem find(MonitorItem[] items, String key) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].m_statement.equals(key)) {
                return items[i];
            }
        }
        return null;
    }

    /**
     * Runs the call on a fresh thread and waits for it, so the console action does not come from
     * the session's own thread. An exception is turned into a one-element array of its text, so
     * result always holds one entry.
     */
    static String[] onOtherThread(java.util.concurrent.Callable call) throws Exception {
        List result = new ArrayList();
        Thread t = new Thread(() -> {
            try {
                result.add(call.call());
            } catch (Exception e) {
                result.add(new String[] { e.toString() });
            }
        });
        t.start();
        t.join();
        return (String[]) result.get(0);
    }

    @Test
    void consoleListsAndForcesOpenTransactions() throws Exception {
        MBeanServer server = MBeanManager.getMBeanServer();
        ObjectName txName = new ObjectName("Appframe:name=Transaction");
        ObjectName connName = new ObjectName("Appframe:name=DBConnection");

        Session session = ServiceManager.getSession();
        // Takes a snapshot of the transactions already open, which may include ones from other
        // threads.
        List before = Arrays.asList(session.getOpenTransaction());
        session.startTransaction();
        Connection conn = session.getConnection();
        conn.createStatement().execute("select 1 from dual");

        MonitorItem[] open = session.getOpenTransaction();
        assertEquals(before.size() + 1, open.length);
        // The test takes the last entry as its own, and that key is what the console passes to
        // force a rollback.
        String key = open[open.length - 1].m_statement;
        assertTrue(session.debuger().contains(key));
        // The entry's m_addr names this test method, so it records where the transaction was
        // opened.
        assertTrue(open[open.length - 1].m_addr.contains("consoleListsAndForcesOpenTransactions"));
        // The JMX transactionnum attribute must equal the length of the local list.
        assertEquals(open.length, ((Integer) server.getAttribute(txName, "transactionnum")).intValue());

        int connections = ((Integer) server.getAttribute(connName, "connectnum")).intValue();
        assertNotNull(find(DBConnection.getOpenConnection(), conn.toString()));
        assertTrue(DBConnection.debuger().contains(conn.toString()));

        assertEquals(open.length, ((MonitorItem[]) server.invoke(txName, "getOpenTransaction", null, null)).length);
        // The operation takes a String[] of keys and returns one result line per key, made of the
        // key, " : " and the success text.
        String[] result = onOtherThread(() -> server.invoke(txName, "forceRollbackTransaction",
                new Object[] { new String[] { key } }, null));
        assertEquals(key + " : 成功", result[0]);
        // The rollback was forced from another thread, yet this thread's session sees no
        // transaction and its connection is closed.
        assertFalse(session.isStartTransaction());
        assertTrue(conn.isClosed());
        // background threads of the modules open connections too: the count is read, the closed one is gone
        assertTrue(connections >= 1);
        assertNull(find(DBConnection.getOpenConnection(), conn.toString()));

        // an unbound connection is closed by the console
        Connection own = session.getNewConnection();
        result = onOtherThread(() -> DBConnectionMBean.forceCloseConnection(new String[] { own.toString() }, false));
        assertEquals(own.toString() + " : 成功", result[0]);
        assertTrue(own.isClosed());

        // Writing the trace attribute over JMX sets the static flag, which is set back to false so
        // that later tests run without tracing.
        server.setAttribute(txName, new javax.management.Attribute("trace", Boolean.TRUE));
        assertTrue(AITransactionManager.isTrace());
        server.setAttribute(txName, new javax.management.Attribute("trace", Boolean.FALSE));
    }

    /** A monitor filter that keeps what reaches it. */
    static class Capture implements IMonitorDataFilter {
        /**
         * Records may be added by whichever thread posts monitor data, so the list is
         * synchronized.
         */
        final List records = java.util.Collections.synchronizedList(new ArrayList());

        public void init(MonitorConfig monitorConfig) {
        }

        public void doFilter(MonitorDataRawStruct[] datas) {
            records.addAll(Arrays.asList(datas));
        }

        public void destroy() {
        }

        /**
         * Returns the first record matching both statement text and handle type. It scans an array
         * snapshot, so adds arriving meanwhile do not disturb the loop.
         */
        MonitorDataRawStruct find(String statement, String handleType) {
            MonitorDataRawStruct[] all = (MonitorDataRawStruct[]) records.toArray(new MonitorDataRawStruct[0]);
            for (int i = 0; i < all.length; i++) {
                if (all[i].getCallInfo().getStatement().equals(statement) && all[i].getHandleType().equals(handleType)) {
                    return all[i];
                }
            }
            return null;
        }
    }

    @Test
    void statementsAndTransactionsReachTheMonitorFilters() throws Exception {
        Capture capture = new Capture();
        // The filter is registered globally and may receive records from other work too, which is
        // why the lookups match on statement and type.
        MonitorRuleFilterManager.addMonitorRuleFilter(capture);
        Session session = ServiceManager.getSession();
        session.startTransaction();
        PreparedStatement ps = session.getConnection().prepareStatement("select ? from dual");
        ps.setString(1, "monitored");
        ps.executeQuery();
        session.rollbackTransaction();

        // The EXECUTE record keeps the SQL with its placeholder and holds the bound value in args.
        MonitorDataRawStruct sql = capture.find("select ? from dual", "EXECUTE");
        assertEquals("monitored", sql.getArgs()[0]);
        assertNotNull(capture.find("startTransaction", "START"));
        assertNotNull(capture.find("rollbackTransaction", "ROLLBACK"));
    }
}
