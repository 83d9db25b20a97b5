/*
 * Calls ServerMonitorAction over HTTP with the client from ConsoleServers.web(). setLogLevel takes
 * an XML DataContainerList of LOG_PKG and LOG_LEVEL rows, and is checked through log4j and through
 * ServerMonitorImpl.getLogLevels over RMI. The queue test creates a CONSOLE_B queue on the RMI
 * server and finds it through RMIQueueFactory. It then posts rows naming a setter, a type and a
 * value, and starts and stops the schedule, each time reading the change from the same IQueue
 * object.
 */
package com.ai.monitor.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.web.WebTestServer;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.queue.IQueue;
import com.ai.monitor.ConsoleServers;
import com.ai.monitor.RMIQueueFactory;
import com.ai.monitor.server.impl.ServerMonitorImpl;

import java.net.URLEncoder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 1: ServerMonitorAction under /business creates a queue on a server, sets its attributes,
 * starts and stops it, and sets the log levels of a server, here and over RMI.
 */
class ServerMonitorActionTest {
    /**
     * One client is shared by all tests, and its status and body fields hold the last response, so
     * read them right after the call they belong to.
     */
    static WebTestServer.Client client;

    static final String ACTION = "/appframe/business/" + ServerMonitorAction.class.getName();

    @BeforeAll
    static void start() throws Exception {
        client = ConsoleServers.web();
    }

    static String levels(String rmiUrl, String pkg, String level) throws Exception {
        // rmiUrl is URL-encoded into the query, while the rows go as the text/xml body. pkg and
        // level are inserted without XML escaping, so they must not contain markup characters.
        return client.call(ACTION + "?action=setLogLevel&rmiUrl=" + URLEncoder.encode(rmiUrl, "UTF-8"),
                "<DataContainerList><Row><DC><Att name=\"LOG_PKG\">" + pkg + "</Att><Att name=\"LOG_LEVEL\">" + level
                        + "</Att></DC></Row></DataContainerList>", "text/xml");
    }

    @Test
    void setsLogLevelsHereAndOverRmi() throws Exception {
        String reply = levels(ConsoleServers.start(), "com.ai.monitor.ConsoleRemote", "DEBUG");
        assertEquals(200, client.status);
        assertTrue(reply.contains("设置成功"), reply);
        // The RMI server is this JVM, so a level set over RMI shows in this JVM's log4j logger.
        assertEquals(Level.DEBUG, Logger.getLogger("com.ai.monitor.ConsoleRemote").getLevel());
        // the log-level list of the server, as its page reads it over RMI
        DataContainerInterface[] levels = new ServerMonitorImpl().getLogLevels(ConsoleServers.start());
        boolean listed = false;
        for (int i = 0; i < levels.length; i++) {
            // The flag becomes true once any row pairs the package with DEBUG.
            listed |= "com.ai.monitor.ConsoleRemote".equals(levels[i].get("LOG_PKG")) && "DEBUG".equals(levels[i].get("LOG_LEVEL"));
        }
        assertTrue(listed);

        // A blank rmiUrl sets the level in this JVM.
        levels("", "com.ai.monitor.ConsoleLocal", "ERROR");
        assertEquals(Level.ERROR, Logger.getLogger("com.ai.monitor.ConsoleLocal").getLevel());
    }

    static String row(String method, String type, String value) {
        // Each row names a setter, the Java type of its argument and the value as text.
        return "<Row><DC><Att name=\"SET_METHOD\">" + method + "</Att><Att name=\"TYPE\">" + type
                + "</Att><Att name=\"VALUE\">" + value + "</Att></DC></Row>";
    }

    @Test
    void createsResetsStartsAndStopsAQueue() throws Exception {
        String rmi = URLEncoder.encode(ConsoleServers.start(), "UTF-8");
        assertTrue(client.get(ACTION + "?action=createNewQueue&rmiUrl=" + rmi + "&queueType=queue&taskType=CONSOLE_B")
                .contains("队列创建成功"), client.body);
        IQueue queue = null;
        IQueue[] queues = RMIQueueFactory.getInstances(ConsoleServers.start());
        for (int i = 0; i < queues.length; i++) {
            if ("CONSOLE_B".equals(queues[i].getTaskTypeName())) {
                // If no CONSOLE_B queue exists, queue stays null and getBeanName below throws. If
                // several exist, the last one found is used.
                queue = queues[i];
            }
        }
        String bean = "&beanName=" + URLEncoder.encode(queue.getBeanName(), "UTF-8");
        String reply = client.call(ACTION + "?action=reset&rmiUrl=" + rmi + bean, "<DataContainerList>"
                + row("setImplmentClassName", "java.lang.String", "example.queue.MarkDoneTask$Single")
                + row("setSleepTime", "long", "3") + "</DataContainerList>", "text/xml");
        assertTrue(reply.contains("参数修改成功"), reply);
        // The queue was fetched before the reset yet shows the new value, so the object from
        // RMIQueueFactory reflects later changes.
        assertEquals(3, queue.getSleepTime());

        assertTrue(client.get(ACTION + "?action=startSchedule&rmiUrl=" + rmi + bean).contains("调度启动成功"));
        assertEquals("启动", queue.getScheduleState());
        assertTrue(client.get(ACTION + "?action=stopSchedule&rmiUrl=" + rmi + bean).contains("调度停止成功"));
        assertEquals("停止", queue.getScheduleState());
    }
}
