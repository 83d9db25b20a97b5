package com.ai.appframe2.monitor.poster.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.monitor.CallInfo;
import com.ai.appframe2.monitor.ClientInfo;
import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.management.Attribute;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class MonitorRuleInitialTest {
    static final String RULE = "com.ai.appframe2.monitor.poster.rule.";

    static MonitorRuleConfig config(String filters) throws Exception {
        String xml = "<monitorrules>" + filters + "</monitorrules>";
        return new MonitorRuleConfig(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    static MonitorDataRawStruct record(String clientIp, String opId, String statement, long costMs) {
        ClientInfo client = new ClientInfo();
        client.setClientIP(clientIp);
        client.setOpId(opId);
        client.getAttrList().put("region", "571");
        CallInfo call = new CallInfo(statement, null);
        return new MonitorDataRawStruct(client, call, 1000, 1000 + costMs, null, "OK", null);
    }

    @Test
    void aRuleSetMatchesWhenAllItsRulesMatch() throws Exception {
        MonitorRuleConfig config = config("<monitorfilter name='f'><ruleset name='both' enable='true'>"
                + "<rule name='ip' class='" + RULE + "ClientIpMonitorRule'><param name='ip' value='client-a'/></rule>"
                + "<rule name='op' class='" + RULE + "OpidMonitorRule'><param name='op' value='7'/></rule>"
                + "<rule name='biz' class='" + RULE + "BizinfoMonitorRule'><param name='region' value='571'/></rule>"
                + "<rule name='slow' class='" + RULE + "CostTimeMonitorRule'><param name='costtime' value='2'/></rule>"
                + "</ruleset></monitorfilter>");
        MonitorRuleSet set = new MonitorRuleSet(config.getMonitorfilters()[0].getRulesets()[0]);
        try {
            assertEquals("{ip,op,biz,slow}", set.getRulenames());
            assertTrue(set.match(record("client-a", "7", "s", 2000)));
            assertFalse(set.match(record("client-a", "7", "s", 1999)));
            assertFalse(set.match(record("client-a", "8", "s", 2000)));
            assertFalse(set.match(record("client-b", "7", "s", 2000)));

            // the rules' lists are edited over JMX
            ObjectName ip = new ObjectName("AppframeMonitorRule:name=both-ip");
            MBeanManager.getMBeanServer().invoke(ip, "addMonitorIP", new Object[] { "client-b" }, null);
            assertTrue(set.match(record("client-b", "7", "s", 2000)));
            MBeanManager.getMBeanServer().setAttribute(ip, new Attribute("monitoredIPs", new String[] { "client-c" }));
            assertFalse(set.match(record("client-a", "7", "s", 2000)));
            assertTrue(set.match(record("client-c", "7", "s", 2000)));
        } finally {
            set.destory();
        }
        assertFalse(MBeanManager.getMBeanServer().isRegistered(new ObjectName("AppframeMonitorRuleSet:name=both")));
    }
}
