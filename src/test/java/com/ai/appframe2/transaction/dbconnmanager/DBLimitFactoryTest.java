/*
 * Reads the limits for the process named appframe: which data sources it may connect to and each
 * source's statement query timeout. It checks that these timeouts reach statements made on session
 * connections and that a refused source raises SQLException. It also checks that a data-source
 * list drops refused definitions.
 */
package com.ai.appframe2.transaction.dbconnmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.transaction.dbdatasource.DataSrcFactoryImpl;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * Per-process limits of app-db-limit.xml for the process the build names
 * (-Dappframe.ServerName=appframe): allowed data sources and query timeouts.
 */
public class DBLimitFactoryTest {

    @Test
    void limitsAndTimeoutsOfThisProcess() throws Exception {
        DBLimitFactory limits = DBLimitFactory.getInstance();
        assertEquals("appframe", limits.getCurrentProcessName());
        // Lowercase "monitor" is allowed, so name matching ignores case.
        assertTrue(limits.isAllowConnectDB("DEFAULT"));
        assertTrue(limits.isAllowConnectDB("monitor"));
        assertFalse(limits.isAllowConnectDB("REPORT"));
        assertEquals(30, limits.getStatementQueryTimeout("MONITOR"));
        assertEquals(60, limits.getStatementQueryTimeout("DEFAULT"));

        Session session = ServiceManager.getSession();
        session.startTransaction();
        try {
            // Statements from both createStatement and prepareStatement receive their data
            // source's timeout: 30 for MONITOR and 60 for DEFAULT.
            assertEquals(30, session.getConnection("MONITOR").createStatement().getQueryTimeout());
            assertEquals(60, session.getConnection().prepareStatement("select 1 from dual").getQueryTimeout());
            SQLException e = assertThrows(SQLException.class, () -> session.getConnection("REPORT"));
            // The refusal's message carries the restriction text.
            assertTrue(e.getMessage().contains("已限制"));
        } finally {
            session.rollbackTransaction();
        }
    }

    @Test
    void aRefusedDefinitionIsDropped() throws Exception {
        String xml = "<DataSrcList><DataSrc><name>REPORT</name><type>DBCP</type></DataSrc>"
                + "<DataSrc><name>MONITOR</name><type>DBCP</type></DataSrc></DataSrcList>";
        DataSrcFactoryImpl factory = new DataSrcFactoryImpl(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        // REPORT is refused for this process, so only MONITOR of the two definitions is kept, and
        // REPORT's config lookup fails.
        assertEquals(1, factory.getDataSourceList().size());
        assertThrows(SQLException.class, () -> factory.getDataSourceConfigInfo("REPORT"));
    }
}
