/*
 * Tests monitor rule filtering in two ways. The first test starts the modules and watches the
 * configured default filter keep or drop SQL and service-call records, reading each decision from
 * the filter's DEBUG message. The second builds a rule set from inline XML and checks that it
 * matches only when every rule matches, that a rule's IP list can be edited over JMX, and that
 * rules can be added and removed at run time. Rule sets and rules register MBeans under their
 * names, so destroying a set must unregister them.
 */
package com.ai.appframe2.monitor.poster.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.module.ModuleFactory;
import com.ai.appframe2.monitor.CallInfo;
import com.ai.appframe2.monitor.CallManager;
import com.ai.appframe2.monitor.ClientInfo;
import com.ai.appframe2.monitor.MethodMonitor;
import com.ai.appframe2.monitor.TransactionMonitor;
import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

class MonitorRuleInitialTest {
    static final String RULE = "com.ai.appframe2.monitor.poster.rule.";

    /**
     * Wraps the given monitorfilter elements in a monitorrules root and parses them from UTF-8
     * bytes.
     */
    static MonitorRuleConfig config(String filters) throws Exception {
        String xml = "<monitorrules>" + filters + "</monitorrules>";
        return new MonitorRuleConfig(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The record's cost is end minus start: with start 1000, a costMs of 2000 gives end 3000.
     * Every record carries region 571, so the region rule of the second test never decides the
     * outcome there.
     */
    static MonitorDataRawStruct record(String clientIp, String opId, String statement, long costMs) {
        ClientInfo client = new ClientInfo();
        client.setClientIP(clientIp);
        client.setOpId(opId);
        client.getAttrList().put("region", "571");
        CallInfo call = new CallInfo(statement, null);
        return new MonitorDataRawStruct(client, call, 1000, 1000 + costMs, null, "OK", null);
    }

    @Test
    void filtersMonitorRecordsByTheConfiguredRuleSets() throws Exception {
        ModuleFactory.initail();
        MBeanServer server = MBeanManager.getMBeanServer();
        // The default filter and its slow-costtime rule come from the configuration that initail
        // loads.
        assertTrue(server.isRegistered(new ObjectName("AppframeMonitorRuleFilter:name=default")));
        assertTrue(server.isRegistered(new ObjectName("AppframeMonitorRule:name=slow-costtime")));

        // the filter tells at DEBUG how many of the records it kept
        final List kept = new ArrayList();
        // Only events from this thread are counted, so filter messages logged on other threads
        // don't mix in.
        final String thread = Thread.currentThread().getName();
        Logger filterLog = Logger.getLogger(MonitorRuleFilter.class);
        filterLog.setLevel(Level.DEBUG);
        filterLog.addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent e) {
                String m = String.valueOf(e.getMessage());
                // Twenty is the length of "filtered data size: ", so only the number is kept.
                if (thread.equals(e.getThreadName()) && m.startsWith("filtered data size: ")) kept.add(m.substring(20));
            }
            public void close() { }
            public boolean requiresLayout() { return false; }
        });
        try {
            CallManager.clear();
            // The first statement spans 3000 ms and the second 10 ms; only the first passes the
            // slow rule, so the kept counts read [1, 0].
            TransactionMonitor.monitorSQL("select 1 from dual", 0, 3000, null, 1);
            TransactionMonitor.monitorSQL("select 2 from dual", 0, 10, null, 1);
            assertEquals("[1, 0]", kept.toString());

            // a second rule set, switched on over JMX: service calls from 127.0.0.1
            server.setAttribute(new ObjectName("AppframeMonitorRuleSet:name=local-services"), new Attribute("enable", Boolean.TRUE));
            kept.clear();
            ClientInfo local = new ClientInfo();
            local.setClientIP("127.0.0.1");
            ClientInfo other = new ClientInfo();
            other.setClientIP("127.0.0.9");
            CallInfo call = new CallInfo("IDemoSV.query", null);
            MethodMonitor.handleBefore(local, call, null, "void", null, 0);
            MethodMonitor.handleAfter(local, call, null, "void", null, null, null, 0, 10);
            MethodMonitor.handleAfter(other, call, null, "void", null, null, null, 0, 10);
            assertEquals("[1, 0]", kept.toString());
        } finally {
            // A null level makes the logger inherit again. Disabling the rule set restores the
            // configured defaults for other tests.
            filterLog.setLevel(null);
            server.setAttribute(new ObjectName("AppframeMonitorRuleSet:name=local-services"), new Attribute("enable", Boolean.FALSE));
        }
    }

    @Test
    void aRuleSetMatchesWhenAllItsRulesMatch() throws Exception {
        // The set has four rules: IP client-a, operator 7, region 571 and cost time 2. The cases
        // below show that 2 means 2 seconds, since a cost of 2000 ms matches and 1999 does not.
        MonitorRuleConfig config = config("<monitorfilter name='f'><ruleset name='both' enable='true'>"
                + "<rule name='ip' class='" + RULE + "ClientIpMonitorRule'><param name='ip' value='client-a'/></rule>"
                + "<rule name='op' class='" + RULE + "OpidMonitorRule'><param name='op' value='7'/></rule>"
                + "<rule name='biz' class='" + RULE + "BizinfoMonitorRule'><param name='region' value='571'/></rule>"
                + "<rule name='slow' class='" + RULE + "CostTimeMonitorRule'><param name='costtime' value='2'/></rule>"
                + "</ruleset></monitorfilter>");
        // Building the set registers its MBeans, which destory in the finally block must remove.
        MonitorRuleSet set = new MonitorRuleSet(config.getMonitorfilters()[0].getRulesets()[0]);
        try {
            assertEquals("{ip,op,biz,slow}", set.getRulenames());
            assertTrue(set.match(record("client-a", "7", "s", 2000)));
            assertFalse(set.match(record("client-a", "7", "s", 1999)));
            assertFalse(set.match(record("client-a", "8", "s", 2000)));
            assertFalse(set.match(record("client-b", "7", "s", 2000)));

            // the rules' lists are edited over JMX
            ObjectName ip = new ObjectName("AppframeMonitorRule:name=both-ip");
            // addMonitorIP extends the IP list, whereas setting monitoredIPs replaces it, which is
            // why client-a stops matching afterwards.
            MBeanManager.getMBeanServer().invoke(ip, "addMonitorIP", new Object[] { "client-b" }, null);
            assertTrue(set.match(record("client-b", "7", "s", 2000)));
            MBeanManager.getMBeanServer().setAttribute(ip, new Attribute("monitoredIPs", new String[] { "client-c" }));
            assertFalse(set.match(record("client-a", "7", "s", 2000)));
            assertTrue(set.match(record("client-c", "7", "s", 2000)));

            // a rule added at run time goes by the name it was given
            set.addRule("extra", RULE + "OpidMonitorRule");
            assertEquals("{ip,op,biz,slow,extra}", set.getRulenames());
            set.removeRule("extra");
            assertEquals("{ip,op,biz,slow}", set.getRulenames());
        } finally {
            set.destory();
        }
        // Once destroyed, the set's own MBean is no longer registered.
        assertFalse(MBeanManager.getMBeanServer().isRegistered(new ObjectName("AppframeMonitorRuleSet:name=both")));
    }
}
