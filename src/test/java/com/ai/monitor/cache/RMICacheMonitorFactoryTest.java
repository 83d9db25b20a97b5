package com.ai.monitor.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.CacheData;
import com.ai.appframe2.common.CacheMonitor;
import com.ai.appframe2.common.ServiceManager;
import com.ai.monitor.ConsoleServers;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 2: a server's cache entries read and removed through its CacheManager MBean, as the
 * cache grid does.
 */
class RMICacheMonitorFactoryTest {

    @Test
    void listsAndRemovesCacheEntriesOverRmi() throws Exception {
        String rmiUrl = ConsoleServers.start();
        ServiceManager.getCacheManager().put("ConsoleCache", "a", "1");
        ServiceManager.getCacheManager().put("ConsoleCache", "b", "2");

        CacheMonitor remote = RMICacheMonitorFactory.getInstance(rmiUrl);
        assertTrue(Arrays.asList(remote.getTypes()).contains("ConsoleCache"));
        List rows = remote.query("ConsoleCache", "");
        assertEquals(2, rows.size());
        CacheData row = (CacheData) rows.get(0);
        assertEquals("ConsoleCache", row.getType());
        assertEquals(ServiceManager.getCacheManager().get("ConsoleCache", row.getKey()), row.getObj());

        remote.remove("ConsoleCache", "a");
        assertNull(ServiceManager.getCacheManager().get("ConsoleCache", "a"));
        assertEquals("2", RMICacheMonitorFactory.getInstance("").get("ConsoleCache", "b"));
        remote.remove("ConsoleCache");
        assertEquals(0, RMICacheMonitorFactory.getInstance(null).query("ConsoleCache", "").size());
    }
}
