/*
 * Checks RMIClientManager against the server started by ConsoleServers.start(), which returns that
 * server's RMI URL. One test reads the server list, then reads an attribute, MBean info and a
 * CacheManager call, both over that URL and with a blank URL. The other test checks that an
 * unknown MBean name fails with InstanceNotFoundException on both paths, and that getMBeanInfo
 * returns null for it.
 */
package com.ai.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.appframe2.common.ServiceManager;

import javax.management.InstanceNotFoundException;

import org.junit.jupiter.api.Test;

/**
 * Job 1: the console lists the configured servers and reads and invokes MBeans on them.
 */
class RMIClientManagerTest {

    @Test
    void listsServersAndReadsTheirMBeans() throws Exception {
        String rmiUrl = ConsoleServers.start();
        AppframeServeItem[] servers = RMIClientManager.getOnlineServers();
        // The list holds two entries, and index 1 is the one named self whose URL equals the one
        // start() returned, so these checks depend on the configured order.
        assertEquals(2, servers.length);
        assertEquals("self", servers[1].getName());
        assertEquals(rmiUrl, servers[1].getJmxRmlUrl());

        // over RMI, and locally with a blank URL
        assertEquals(rmiUrl, RMIClientManager.getAttribute(rmiUrl, "Appframe:name=MBeanManager", "jmxRmiUrl"));
        assertEquals(rmiUrl, RMIClientManager.getAttribute("", "Appframe:name=MBeanManager", "jmxRmiUrl"));
        assertEquals("jmxHttpUrl", RMIClientManager.getMBeanInfo(rmiUrl, "Appframe:name=MBeanManager").getAttributes()[0].getName());
        // The entry goes straight into this JVM's cache, so reading it back through the
        // CacheManager MBean over RMI shows that both paths reach the same cache.
        ServiceManager.getCacheManager().put("RMIClientManagerTest", "k", "v");
        assertEquals("v", RMIClientManager.invokeMBean(rmiUrl, "Appframe:name=CacheManager", "get",
                new Object[] { "RMIClientManagerTest", "k" }, null));
    }

    @Test
    void anUnknownMBeanIsRefusedLocallyAndRemotely() throws Exception {
        String rmiUrl = ConsoleServers.start();
        assertThrows(InstanceNotFoundException.class,
                () -> RMIClientManager.getAttribute(rmiUrl, "Appframe:name=Nothing", "x"));
        assertThrows(InstanceNotFoundException.class,
                () -> RMIClientManager.invokeMBean(null, "Appframe:name=Nothing", "x", null, null));
        // getMBeanInfo reports an unknown name by returning null rather than throwing.
        assertNull(RMIClientManager.getMBeanInfo(rmiUrl, "Appframe:name=Nothing"));
    }
}
