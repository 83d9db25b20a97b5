package com.ai.monitor.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.web.WebTestServer;
import com.ai.monitor.ConsoleServers;

import java.net.URLEncoder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 1: ServerMonitorAction under /business sets the log levels of a server, here and over
 * RMI through its LogLevelSetter MBean.
 */
class ServerMonitorActionTest {
    static WebTestServer.Client client;

    static final String ACTION = "/appframe/business/" + ServerMonitorAction.class.getName();

    @BeforeAll
    static void start() throws Exception {
        client = ConsoleServers.web();
    }

    static String levels(String rmiUrl, String pkg, String level) throws Exception {
        return client.call(ACTION + "?action=setLogLevel&rmiUrl=" + URLEncoder.encode(rmiUrl, "UTF-8"),
                "<DataContainerList><Row><DC><Att name=\"LOG_PKG\">" + pkg + "</Att><Att name=\"LOG_LEVEL\">" + level
                        + "</Att></DC></Row></DataContainerList>", "text/xml");
    }

    @Test
    void setsLogLevelsHereAndOverRmi() throws Exception {
        String reply = levels(ConsoleServers.start(), "com.ai.monitor.ConsoleRemote", "DEBUG");
        assertEquals(200, client.status);
        assertTrue(reply.contains("设置成功"), reply);
        assertEquals(Level.DEBUG, Logger.getLogger("com.ai.monitor.ConsoleRemote").getLevel());

        levels("", "com.ai.monitor.ConsoleLocal", "ERROR");
        assertEquals(Level.ERROR, Logger.getLogger("com.ai.monitor.ConsoleLocal").getLevel());
    }
}
