/*
 * Checks the TransactionMonitorAction grid and rollback actions on a transaction opened in this
 * JVM. count() inits an action with an rmiurl, reads all rows in one page and counts those whose
 * ID equals the transaction's statement text. The test counts for each server choice. It then
 * checks that rollback refuses an unknown URL, and that allRollBackTransaction ends this session's
 * transaction.
 */
package com.ai.monitor.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.monitor.ConsoleServers;

import org.junit.jupiter.api.Test;

/**
 * Job 4: the transaction grid lists the open transactions of one or all servers (locally and
 * over RMI), and they are force-rolled back.
 */
class TransactionMonitorActionTest {

    static int count(String rmiUrl, String id) throws Exception {
        TransactionMonitorAction action = new TransactionMonitorAction();
        action.init(ConsoleServers.request("", "rmiurl", rmiUrl), null);
        DataContainerInterface[] rows = (DataContainerInterface[]) action.getGridData(1, action.count());
        int n = 0;
        for (int i = 0; i < rows.length; i++) {
            if (id.equals(rows[i].get("ID"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    void listsAndForcesBackOpenTransactions() throws Exception {
        String rmiUrl = ConsoleServers.start();
        Session session = ServiceManager.getSession();
        session.startTransaction();
        // Running a statement gives the open transaction something to list, and the grid's ID
        // column holds that statement text.
        session.getConnection().createStatement().execute("select 1 from dual");
        String id = session.getOpenTransaction()[session.getOpenTransaction().length - 1].m_statement;

        // null and ALL: every listed server (this JVM twice: blank and by its RMI URL); "": here
        assertEquals(2, count(null, id));
        assertEquals(2, count("ALL", id));
        assertEquals(1, count("", id));
        assertEquals(1, count(rmiUrl, id));
        // An unknown URL lists nothing rather than failing.
        assertEquals(0, count("rmi://127.0.0.1:1/unknown", id));

        TransactionMonitorAction action = new TransactionMonitorAction();
        // Unlike listing, rollback refuses an unknown URL with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> action.rollBackTransaction(
                ConsoleServers.request(id, "rmiurl", "rmi://127.0.0.1:1/unknown"), null));
        // The value is id;rmiUrl, and rolling back over RMI ends this session's transaction
        // because the server is this JVM.
        action.allRollBackTransaction(ConsoleServers.request(id + ";" + rmiUrl), null);
        assertFalse(session.isStartTransaction());
        // After the rollback, no server lists the transaction.
        assertEquals(0, count(null, id));
    }
}
