/*
 * Checks queue creation through RMIQueueFactory and the QueueMonitorAction grid. rows() inits an
 * action with an rmiurl, reads all rows in one page and keeps those of one task type as "serverId
 * queueId state". The test creates a CONSOLE_A queue locally and another over RMI, and counts them
 * for each server choice. It then stops a shipped MARK queue over RMI and starts it again locally
 * through the grid actions.
 */
package com.ai.monitor.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.queue.IQueue;
import com.ai.appframe2.queue.QueueModuleInitial;
import com.ai.monitor.ConsoleServers;
import com.ai.monitor.RMIQueueFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 3: the queue grid lists the queues of one or all servers, queues are created here and
 * over RMI, and stopped and started through the grid's actions.
 */
class QueueMonitorActionTest {

    static List rows(String rmiUrl, String taskType) throws Exception {
        QueueMonitorAction action = new QueueMonitorAction();
        action.init(ConsoleServers.request("", "rmiurl", rmiUrl), null);
        DataContainerInterface[] page = (DataContainerInterface[]) action.getGridData(1, action.count());
        List result = new ArrayList();
        for (int i = 0; i < page.length; i++) {
            if (taskType.equals(page[i].get("TaskTypeName"))) {
                result.add(page[i].get("SysConsoleElmnt_SERVERID") + " " + page[i].get("QueueId") + " "
                        + page[i].get("ScheduleState"));
            }
        }
        return result;
    }

    @Test
    void listsCreatesStopsAndStartsQueues() throws Exception {
        String rmiUrl = ConsoleServers.start();
        // The count is taken first so that the later check ignores queues made by earlier tests or
        // by configuration.
        int before = QueueModuleInitial.getQueues().length;
        // the local path invokes the QueueManager MBean (it cast the queried name set before)
        assertTrue(RMIQueueFactory.createNewQueue("", "CONSOLE_A", "").startsWith("创建新的调度队列成功"));
        assertTrue(RMIQueueFactory.createNewQueue(rmiUrl, "CONSOLE_A", "").startsWith("创建新的调度队列成功"));
        IQueue[] queues = RMIQueueFactory.getInstances(rmiUrl);
        // Both creations land in one queue list, because the RMI server is this JVM, so the RMI
        // URL shows two more queues.
        assertEquals(before + 2, queues.length);

        List here = rows("", "CONSOLE_A");
        assertEquals(2, here.size());
        // Local rows carry the server id localhost, and each queue id is an MBean name beginning
        // AppframeQueue:name=Q.
        assertTrue(((String) here.get(0)).startsWith("localhost AppframeQueue:name=Q"), here.toString());
        assertEquals(2, rows(rmiUrl, "CONSOLE_A").size());
        // ALL and null cover both configured servers, and both reach this JVM, so each queue
        // appears twice: 2 queues × 2 servers = 4 rows.
        assertEquals(4, rows("ALL", "CONSOLE_A").size());
        assertEquals(4, rows(null, "CONSOLE_A").size());
        // An unknown URL yields no rows rather than an error.
        assertEquals(0, rows("rmi://127.0.0.1:1/unknown", "CONSOLE_A").size());

        // a shipped queue, stopped over RMI and started here
        String bean = ((String) rows("", "MARK").get(0)).split(" ")[1];
        // The value is beanName;rmiUrl. With nothing after the semicolon, as in startQueue below,
        // the action works on this JVM.
        new QueueMonitorAction().stopQueue(ConsoleServers.request(bean + ";" + rmiUrl), null);
        assertEquals("停止", RMIQueueFactory.getInstance(rmiUrl, bean).getScheduleState());
        new QueueMonitorAction().startQueue(ConsoleServers.request(bean + ";"), null);
        assertEquals("启动", RMIQueueFactory.getInstance("", bean).getScheduleState());
    }
}
