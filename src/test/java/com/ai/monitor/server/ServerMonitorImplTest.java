/*
 * Calls the ServerMonitor service from ServiceFactory to build tree data. getServerUrlInfo and
 * getScheduleUrlInfo return one node per configured server with its web URL. getQueueScheduleInfo
 * returns a flat, depth-first array of ServerInfoBean nodes linked by parent ids. The stat tree is
 * read level by level through getStatInfo, whose param map picks the level with qryType and the
 * parent with PARENT_NODE_NAME, after a StatItem is saved through the StatPersistent service.
 */
package com.ai.monitor.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.JVM;
import com.ai.appframe2.monitor.stat.IStatPersistent;
import com.ai.appframe2.monitor.stat.StatItem;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.tree.ITreeNodeValue;
import com.ai.appframe2.web.datamodel.CommonTreeModel;
import com.ai.monitor.ConsoleServers;
import com.ai.monitor.server.impl.ServerInfoBean;
import com.ai.monitor.server.interfaces.IServerMonitor;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * Jobs 1 and 6: the service com.ai.appframe.monitor.ServerMonitor builds the server trees from
 * the server list, a server's queue tree over RMI, and the tree of the stored statistics.
 */
class ServerMonitorImplTest {

    @Test
    void buildsTheServerAndQueueTrees() throws Exception {
        String rmiUrl = ConsoleServers.start();
        IServerMonitor service = (IServerMonitor) ServiceFactory.getService("com.ai.appframe.monitor.ServerMonitor");

        ITreeNodeValue[] jmx = service.getServerUrlInfo(new HashMap());
        // There are two nodes, localhost then self, following the configured server order.
        assertEquals(2, jmx.length);
        assertEquals("localhost", jmx[0].getNodeName());
        assertEquals("self", jmx[1].getNodeName());
        // The self node's web URL is this JVM's JMX HTTP URL.
        assertEquals(JVM.getJVMInstance().jmxHttpUrl, jmx[1].getWebUrl());
        ITreeNodeValue[] schedules = service.getScheduleUrlInfo(new HashMap());
        assertEquals(2, schedules.length);
        // The schedule node links to the schedule page, with the server's RMI URL as its query.
        assertEquals("/monitor/server/ScheduleInfo.jsp?rmiurl=" + rmiUrl, schedules[1].getWebUrl());

        // the queue manager's attributes, then 16 nodes a queue, depth first
        ServerInfoBean[] tree = service.getQueueScheduleInfo(rmiUrl);
        // The first bean is the queue manager's own node, named queue.
        assertEquals("queue", tree[0].get(ServerInfoBean.NAME));
        int markType = -1;
        for (int i = 0; i < tree.length; i++) {
            // This finds the attribute node compared here whose value is MARK. If several match,
            // the last one wins.
            if ("任务类型".equals(tree[i].get(ServerInfoBean.NAME)) && "MARK".equals(tree[i].get(ServerInfoBean.VALUE))) {
                markType = i;
            }
        }
        assertTrue(markType > 0);
        // The queue node sits two places before this attribute, so in depth-first order one node
        // lies between them.
        ServerInfoBean queue = tree[markType - 2];
        assertTrue(((String) queue.get(ServerInfoBean.NAME)).startsWith("AppframeQueue:name=Q"), (String) queue.get(ServerInfoBean.NAME));
        // Parent ids tie each attribute to its queue node, and this is how the flat array encodes
        // the tree.
        assertEquals(queue.getId(), tree[markType].getParentId());
    }

    static String names(ITreeNodeValue[] nodes) {
        // Every name gets a trailing comma, so contains(x + ",") checks that some name ends with
        // x.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < nodes.length; i++) {
            sb.append(nodes[i].getNodeName()).append(',');
        }
        return sb.toString();
    }

    @Test
    void buildsTheStoredStatTreeLevelByLevel() throws Exception {
        ConsoleServers.start();
        // The item starts a second before now and ends now, so it is saved as a closed period.
        StatItem item = new StatItem("console.tree", "TREE", System.currentTimeMillis() - 1000);
        item.addSuccessNum(1, 5, "caller");
        item.setEndTime(System.currentTimeMillis());
        ((IStatPersistent) ServiceFactory.getService("com.ai.monitor.monitor.StatPersistent")).save(new StatItem[] { item });
        IServerMonitor service = (IServerMonitor) ServiceFactory.getService("com.ai.appframe.monitor.ServerMonitor");

        String serverId = item.getServerId();
        // With an empty map, the top level lists server ids.
        assertTrue(names(service.getStatInfo(new HashMap())).contains(serverId + ","));
        HashMap param = new HashMap();
        param.put("qryType", "statType");
        param.put(CommonTreeModel.PARENT_NODE_NAME, serverId);
        // qryType statType with a server id as parent lists that server's stat types.
        assertTrue(names(service.getStatInfo(param)).contains("TREE,"));
        param.put("qryType", "statName");
        param.put("serverId", serverId);
        param.put(CommonTreeModel.PARENT_NODE_NAME, "TREE");
        // qryType statName needs both serverId and the type as parent to list stat names.
        assertTrue(names(service.getStatInfo(param)).contains("console.tree"), names(service.getStatInfo(param)));
    }
}
