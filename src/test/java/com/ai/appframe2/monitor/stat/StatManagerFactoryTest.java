/*
 * Exercises statistics managers through StatManagerFactory and its MBean
 * Appframe:name=StatManager. The first test registers a stat type, records calls, closes the open
 * period by stopping it and checks the totals, then has the persistence service write closed
 * periods to the MONITOR data source. The second test drives a manager with a 50 ms period and
 * checks three things: periods keep rolling even when empty, consecutive periods touch, and the
 * capacity cap limits how many are kept.
 */
package com.ai.appframe2.monitor.stat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.module.ModuleFactory;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class StatManagerFactoryTest {
    static final ObjectName NAME;
    static {
        try {
            NAME = new ObjectName("Appframe:name=StatManager");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    static Object invoke(String op, Object[] args) throws Exception {
        return MBeanManager.getMBeanServer().invoke(NAME, op, args, null);
    }

    @Test
    void countsRegisteredTypesAndPersistsClosedPeriods() throws Exception {
        ModuleFactory.initail();
        invoke("addStatType", new Object[] { "ACTION" });
        // With persistence on, closed periods are kept for post2Persistent to write.
        MBeanManager.getMBeanServer().setAttribute(NAME, new javax.management.Attribute("isPersistent", Boolean.TRUE));
        StatManagerFactory factory = (StatManagerFactory) StatManagerFactory.getInstance();
        // The query string is dropped, so both records land in the one /count.do manager. The
        // NOTREGISTERED type is not registered, so /other.do gets no manager.
        factory.addSuccessStatRecord("/count.do?id=1", "ACTION", 5, null);
        factory.addFailStatRecord("/count.do?id=2", "ACTION", 7, "parent");
        factory.addSuccessStatRecord("/other.do", "NOTREGISTERED", 5, null);

        List names = Arrays.asList((String[]) invoke("getStatNames", null));
        assertTrue(names.contains("/count.do"));
        assertFalse(names.contains("/other.do"));

        // A 60 s period stays open during the test until stopStat closes it.
        assertEquals(Boolean.TRUE, invoke("setPeriod", new Object[] { "/count.do", Long.valueOf(60000) }));
        // stopping closes the open period
        assertEquals(Boolean.TRUE, invoke("stopStat", new Object[] { "/count.do" }));
        // The closed period adds up the two records: one success and one failure, spend 5 + 7 =
        // 12, max 7, min 5.
        StatItem[] items = (StatItem[]) invoke("getLastStatItems", new Object[] { "/count.do", Integer.valueOf(1) });
        assertEquals(1, items[0].getTotal().getSucessNum());
        assertEquals(1, items[0].getTotal().getFailNum());
        assertEquals(12, items[0].getTotal().getSpendTime());
        assertEquals(7, items[0].getTotal().getMaxTime());
        assertEquals(5, items[0].getTotal().getMinTime());
        // A record after stopStat is not counted, so the total still shows one success.
        factory.addSuccessStatRecord("/count.do", "ACTION", 5, null);
        assertEquals(1, factory.getStatManager("/count.do").getTotalStatItem().getTotal().getSucessNum());

        // the stat persistence service (StatPersistentDBImpl) writes the closed periods to APPFRAME_STAT
        factory.post2Persistent();
        // The count is read in a transaction that is rolled back afterwards.
        Session session = ServiceManager.getSession();
        session.startTransaction();
        try {
            ResultSet rs = session.getConnection("MONITOR").createStatement()
                    .executeQuery("select count(*) from APPFRAME_STAT where STAT_NAME = '/count.do'");
            rs.next();
            assertTrue(rs.getInt(1) > 0);
        } finally {
            session.rollbackTransaction();
        }
    }

    @Test
    void rollsPeriodsAndKeepsTheCapacity() throws Exception {
        IStatManagerFactory factory = StatManagerFactory.getInstance();
        IStatManager manager = factory.createStatManager("rolling", "TEST", false);
        // With a 50 ms period and a 300 ms sleep, about six periods pass; the test asks for at
        // least three to allow for timing.
        manager.setPeriod(50);
        // The two successes fall in the first period, and both also count as beyond.
        manager.addSuccessNum(2, 4000, "p");
        Thread.sleep(300);
        StatItem[] items = manager.getStatItems();
        assertTrue(items.length >= 3, "periods: " + items.length);
        assertEquals(2, items[0].getTotal().getSucessNum());
        assertEquals(2, items[0].getTotal().getBeyondNum());
        assertEquals(0, items[1].getTotal().getSucessNum());
        // Each period starts where the previous one ended.
        assertEquals(items[0].getEndTime(), items[1].getStartTime());
        assertEquals(2, manager.getTotalStatItem().getTotal().getSucessNum());

        // A capacity of 2 trims the stored periods to two, and still only two remain after more
        // periods roll.
        assertEquals(Boolean.TRUE, MBeanManager.getMBeanServer().invoke(NAME, "setCapacity",
                new Object[] { "rolling", Integer.valueOf(2) }, null));
        assertEquals(2, manager.getStatItems().length);
        Thread.sleep(150);
        // getLastStatItems returns at most the stored count, so asking for five gives two.
        assertEquals(2, manager.getLastStatItems(5).length);
        assertEquals(1, manager.getLastStatItems(1).length);
        factory.removeStatManager(manager);
    }
}
