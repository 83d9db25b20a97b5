package com.ai.monitor.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.monitor.CallInfo;
import com.ai.appframe2.monitor.ClientInfo;
import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;
import com.ai.appframe2.util.ITreeNodeInfo;
import com.ai.monitor.trace.dbpersistence.IMonitorDataValue;
import com.ai.monitor.trace.dbpersistence.MonitorDataQueryImpl;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Job 8: call records posted to the monitor rule's post service are queued, written to
 * MONITOR_DATA by the timed writer, and read back as rows and as the call tree of a request.
 */
class MonitorFactoryDBImplTest {

    @Test
    void storesPostedCallsAndReadsThemBackAsATree() throws Exception {
        ClientInfo client = new ClientInfo();
        String pk = "PK" + System.nanoTime();
        client.setCallPK(pk);
        client.setClientIP("127.0.0.1");
        client.setOpId("7");
        client.setUiid("ui-1");
        CallInfo root = new CallInfo("svc.Root.call", null);
        root.setMonitorDataType(MonitorDataRawStruct.TYPE_SERVICE);
        CallInfo sql = new CallInfo("select 1 from dual", root);
        sql.setMonitorDataType(MonitorDataRawStruct.TYPE_SQL);
        // the child is posted first: the tree puts it under its parent all the same
        new MonitorFactoryDBImpl().postRecordData(new MonitorDataRawStruct[] {
                new MonitorDataRawStruct(client, sql, 1100, 1150, new Object[] { "a<b" }, "sql", new RuntimeException("failed")),
                new MonitorDataRawStruct(client, root, 1000, 1300, null, "service", null) });

        MonitorDataQuery query = new MonitorDataQueryImpl();
        Map params = new HashMap();
        params.put("pk", pk);
        long end = System.currentTimeMillis() + 20000;
        while (query.getMonitorDataCount("LOGPK = :pk", params, null) < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        IMonitorDataValue[] rows = query.getMonitorData(null, "LOGPK = :pk order by CALLID", params, 1, 10, false, null);
        assertEquals(2, rows.length);
        assertEquals("300", rows[0].getExectime());
        assertEquals("ui-1", rows[0].getUiid());
        assertEquals(-1, rows[0].getParentCallid());
        assertEquals(root.getCallid(), rows[1].getParentCallid());
        assertEquals(-1, rows[1].getOrgid());

        // outside a transaction it opens its own, as the two queries above do
        IMonitorDataValue[] tree = query.getMonitorDataDetail(null, "LOGPK = '" + pk + "'", null, -1, -1, false, null);
        assertEquals(2, tree.length);
        assertFalse(ServiceManager.getSession().isStartTransaction());
        assertTrue(tree[0].getStatementString().contains("svc.Root.call"), tree[0].getStatementString());
        assertTrue(tree[1].getStatementString().endsWith("select 1 from dual"), tree[1].getStatementString());
        assertEquals(1, ((ITreeNodeInfo) tree[1]).getLevel() - ((ITreeNodeInfo) tree[0]).getLevel());
    }
}
