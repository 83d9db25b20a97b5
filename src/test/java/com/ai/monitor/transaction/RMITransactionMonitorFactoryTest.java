package com.ai.monitor.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.monitor.ConsoleServers;

import org.junit.jupiter.api.Test;

/**
 * Job 4: the open transactions of a server listed and force-rolled back over RMI.
 */
class RMITransactionMonitorFactoryTest {

    static DataContainerInterface find(DataContainerInterface[] rows, String id) {
        for (int i = 0; i < rows.length; i++) {
            if (id.equals(rows[i].get("ID"))) {
                return rows[i];
            }
        }
        return null;
    }

    @Test
    void listsAndForcesBackAnOpenTransaction() throws Exception {
        String rmiUrl = ConsoleServers.start();
        Session session = ServiceManager.getSession();
        session.startTransaction();
        session.getConnection().createStatement().execute("select 1 from dual");
        String id = session.getOpenTransaction()[session.getOpenTransaction().length - 1].m_statement;

        DataContainerInterface row = find(RMITransactionMonitorFactory.getOpenTransaction(rmiUrl), id);
        assertNotNull(row);
        assertNotNull(row.get("Start_Date"));
        assertNotNull(find(RMITransactionMonitorFactory.getOpenTransaction(""), id));

        String[] result = RMITransactionMonitorFactory.forceRollbackTransaction(rmiUrl, id);
        assertEquals(1, result.length);
        assertFalse(session.isStartTransaction());
        assertEquals(null, find(RMITransactionMonitorFactory.getOpenTransaction(rmiUrl), id));
    }
}
