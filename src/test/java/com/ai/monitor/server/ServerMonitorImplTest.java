package com.ai.monitor.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.JVM;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.tree.ITreeNodeValue;
import com.ai.monitor.ConsoleServers;
import com.ai.monitor.server.impl.ServerInfoBean;
import com.ai.monitor.server.interfaces.IServerMonitor;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * Job 1: the service com.ai.appframe.monitor.ServerMonitor builds the server trees from the
 * server list and a server's queue tree over RMI.
 */
class ServerMonitorImplTest {

    @Test
    void buildsTheServerAndQueueTrees() throws Exception {
        String rmiUrl = ConsoleServers.start();
        IServerMonitor service = (IServerMonitor) ServiceFactory.getService("com.ai.appframe.monitor.ServerMonitor");

        ITreeNodeValue[] jmx = service.getServerUrlInfo(new HashMap());
        assertEquals(2, jmx.length);
        assertEquals("localhost", jmx[0].getNodeName());
        assertEquals("self", jmx[1].getNodeName());
        assertEquals(JVM.getJVMInstance().jmxHttpUrl, jmx[1].getWebUrl());
        ITreeNodeValue[] schedules = service.getScheduleUrlInfo(new HashMap());
        assertEquals(2, schedules.length);
        assertEquals("/monitor/server/ScheduleInfo.jsp?rmiurl=" + rmiUrl, schedules[1].getWebUrl());

        // the queue manager's attributes, then 16 nodes a queue, depth first
        ServerInfoBean[] tree = service.getQueueScheduleInfo(rmiUrl);
        assertEquals("queue", tree[0].get(ServerInfoBean.NAME));
        int markType = -1;
        for (int i = 0; i < tree.length; i++) {
            if ("任务类型".equals(tree[i].get(ServerInfoBean.NAME)) && "MARK".equals(tree[i].get(ServerInfoBean.VALUE))) {
                markType = i;
            }
        }
        assertTrue(markType > 0);
        ServerInfoBean queue = tree[markType - 2];
        assertTrue(((String) queue.get(ServerInfoBean.NAME)).startsWith("AppframeQueue:name=Q"), (String) queue.get(ServerInfoBean.NAME));
        assertEquals(queue.getId(), tree[markType].getParentId());
    }
}
