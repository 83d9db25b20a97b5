/*
 * Starts the modules and reaches LogLevelSetter's MBean through the remote MBean server at this
 * JVM's RMI URL, as the console does. It then sets one package to WARN and checks both that log4j
 * applied the level and that getLogLevel lists it next to the SQL package.
 */
package com.ai.appframe2.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.JVM;
import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.jmx.MBeanHelper;
import com.ai.appframe2.module.ModuleFactory;

import java.util.Arrays;

import javax.management.ObjectName;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

class LogLevelSetterTest {

    @Test
    void setsAPackagesLevelThroughItsMBean() throws Exception {
        ModuleFactory.initail();
        // as the console reaches it (ServerMonitorImpl)
        AIRemoteMBeanServer remote = MBeanHelper.getRemoteMBeanServer(JVM.getJVMInstance().jmxRmiUrl);
        ObjectName name = new ObjectName(LogLevelSetter.S_MBEAN_NAME);
        // setLogLevel answers with an empty string on success.
        assertEquals("", remote.invoke(name, "setLogLevel", new Object[] { "com.ai.leveltest", "WARN" }, null));
        assertEquals(Level.WARN, Logger.getLogger("com.ai.leveltest").getLevel());

        // getLogLevel returns rows of logger name and level; deepToString renders each row as
        // [name, LEVEL].
        String[][] levels = (String[][]) remote.invoke(name, "getLogLevel", null, null);
        String rows = Arrays.deepToString(levels);
        assertTrue(rows.contains("[com.ai.leveltest, WARN]"), rows);
        assertTrue(rows.contains(LogLevelSetter.PKG_SQL), rows);
    }
}
