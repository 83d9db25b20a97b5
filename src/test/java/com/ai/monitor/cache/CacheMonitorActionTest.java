/*
 * Checks CacheMonitorAction's grid and delete actions against cache entries put into this JVM.
 * rows() builds a request with TYPE, KEY, rmiurl and allserver, inits a new action and reads a
 * single page sized by count(). It turns each row into serverId/key=code and sorts the result. The
 * test then shows how rmiurl and allserver choose the servers, and removes the entries one at a
 * time.
 */
package com.ai.monitor.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ServiceManager;
import com.ai.monitor.ConsoleServers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 2: the cache grid lists a server's cache entries (through its CacheManager MBean) and
 * removes them; rmiurl and allserver choose the servers.
 */
class CacheMonitorActionTest {

    static List rows(String allserver, String rmiUrl) throws Exception {
        CacheMonitorAction action = new CacheMonitorAction();
        action.init(ConsoleServers.request("", "TYPE", "ConsoleGrid", "KEY", "", "rmiurl", rmiUrl, "allserver", allserver), null);
        // Asking for page 1 with count() as the size fetches every row at once.
        DataContainerInterface[] page = (DataContainerInterface[]) action.getGridData(1, action.count());
        List result = new ArrayList();
        for (int i = 0; i < page.length; i++) {
            result.add(page[i].get("SysConsoleElmnt_SERVERID") + "/" + page[i].get("SysConsoleElmnt_KEY") + "="
                    + page[i].get("SysConsoleElmnt_CODE"));
        }
        // Sorting makes the expected lists independent of the order in which servers and keys are
        // visited.
        Collections.sort(result);
        return result;
    }

    @Test
    void listsAndRemovesEntriesOfOneOrAllServers() throws Exception {
        String rmiUrl = ConsoleServers.start();
        ServiceManager.getCacheManager().put("ConsoleGrid", "a", "1");
        ServiceManager.getCacheManager().put("ConsoleGrid", "b", "2");

        // With neither parameter, the entries come from this JVM and carry a null server id.
        assertEquals(List.of("null/a=1", "null/b=2"), rows(null, null));
        assertEquals(List.of("self/a=1", "self/b=2"), rows("true", rmiUrl));
        // ALL, or a null rmiurl with allserver=true, lists both configured servers, local and
        // self. Each holds the same two entries because both reach this JVM.
        assertEquals(List.of("local/a=1", "local/b=2", "self/a=1", "self/b=2"), rows("true", "ALL"));
        assertEquals(List.of("local/a=1", "local/b=2", "self/a=1", "self/b=2"), rows("true", null));
        // A URL that is not in the server list is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> rows(null, "rmi://127.0.0.1:1/unknown"));

        // The request value is cacheType:key, and delOnlineCache takes its URL from the rmiurl
        // parameter. delAllOnlineCache below instead reads the URL after a semicolon in the value.
        new CacheMonitorAction().delOnlineCache(ConsoleServers.request("ConsoleGrid:a", "rmiurl", rmiUrl), null);
        assertEquals(List.of("null/b=2"), rows(null, ""));
        new CacheMonitorAction().delAllOnlineCache(ConsoleServers.request("ConsoleGrid:b;" + rmiUrl), null);
        assertEquals(List.of(), rows(null, ""));
    }
}
