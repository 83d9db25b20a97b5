/*
 * Starts the console's RMI server, copies the shipped server list into the console's temp folder,
 * then queries the config manager's MBean over RMI for files of servers in two groups. It expects
 * each file from the deepest matching group directory, and ERROR answers for a path that climbs
 * out or a file that does not exist. It also checks the listing of the known servers, and that
 * saving writes the list back to the copied file.
 */
package com.ai.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.JVM;
import com.ai.monitor.ConsoleServers;
import com.ai.monitor.RMIClientManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;

/**
 * Job 9: the config manager (MBean Appframe:name=ServerConfigList) answers a server's config
 * files from its group's directories, generates its jmx.module, lists and saves the servers.
 */
class AppframeConfigManagerTest {

    /**
     * Failures come back as text starting with ERROR: rather than as exceptions, so every answer
     * is cast to String.
     */
    static String config(String rmiUrl, String server, String file) throws Exception {
        return (String) RMIClientManager.invokeMBean(rmiUrl, "Appframe:name=ServerConfigList", "getConfigInfo",
                new Object[] { server, file }, null);
    }

    @Test
    void servesConfigByGroupAndSavesTheList() throws Exception {
        // Must run first: it sets the context class loader whose folder holds the server list and
        // the copy made below.
        String rmiUrl = ConsoleServers.start();
        // the manager reads, and saves, a copy of the shipped list
        File list = new File(ConsoleServers.dir(), AppframeConfigManager.S_SERVER_CONFIG_LIST);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(AppframeConfigManager.S_SERVER_CONFIG_LIST)) {
            Files.copy(in, list.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Built after the copy, so whatever it reads of the list comes from that file.
        AppframeConfigManager manager = new AppframeConfigManager();

        // deepest group directory first, then its parents
        assertTrue(config(rmiUrl, "127.0.0.1:second", "log4j.properties").contains("com.ai.monitor=DEBUG"));
        String other = config(rmiUrl, "127.0.0.1:appframe", "log4j.properties");
        assertTrue(other.startsWith("# console: the logging of the servers of group serverconfig/appframe "), other);
        assertTrue(config(rmiUrl, "127.0.0.1:second", "jmx.module").contains("rmi://127.0.0.1:7778/appframe_server"));
        // A relative path leading out of the group directories is refused with an ERROR answer,
        // and so is a missing file on the next line.
        assertTrue(config(rmiUrl, "127.0.0.1:second", "../ServerConfigList.xml").startsWith("ERROR:"));
        assertTrue(config(rmiUrl, "127.0.0.1:second", "none.xml").startsWith("ERROR:"));

        // Each server appears as 【name  rmiUrl  httpUrl】. The local server has blank URLs, which
        // leaves only the padding spaces.
        assertEquals("【local    】\n【self  " + rmiUrl + "  " + JVM.getJVMInstance().jmxHttpUrl + "】\n",
                manager.getAppServerNames());
        // The returned message names the file written, which must be the copied list.
        assertTrue(manager.save2ConfigFile().contains(list.getPath()));
        String saved = Files.readString(list.toPath());
        assertTrue(saved.contains("name=\"*:second\"") && saved.contains("rmiport=\"7778\""), saved);
    }
}
