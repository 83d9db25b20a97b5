/*
 * Checks the pools DataSrcFactoryImpl builds from three kinds of list: the shipped aisystem.ini
 * list with DBCP pools on H2 and a JNDI source, definitions added and removed by name in any
 * letter case, and db="true" lists whose DEFAULT and MONITOR definitions are read through the
 * PRIMARY source. For the table-based lists, URL, user and limits come from the rows, while the H2
 * propString makes the pools really connect to H2. A query on each returned connection shows its
 * pool works.
 */
package com.ai.appframe2.transaction.dbdatasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.transaction.JndiHost;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * Pools built from data-source lists: the shipped one (DBCP on H2, a JNDI source), and lists
 * whose definitions come from the account tables (db="true").
 */
public class DataSrcFactoryImplTest {

    /**
     * Runs a one-row query and closes the connection even if the query fails.
     */
    static void query(Connection conn) throws SQLException {
        try {
            ResultSet rs = conn.createStatement().executeQuery("select 1 from dual");
            assertTrue(rs.next());
        } finally {
            conn.close();
        }
    }

    @Test
    void poolsOfTheShippedList() throws Exception {
        DataSrcFactoryImpl factory = (DataSrcFactoryImpl) ServiceManager.getDBSrcManager();
        assertTrue(factory.getDataSource("DEFAULT") instanceof DBCPDataSrcForOracle);
        Connection conn = factory.getConnection("MONITOR");
        // Connections from the factory come with auto-commit off.
        assertFalse(conn.getAutoCommit());
        // Removing this connection from the MONITOR cache fails here, and the connection stays
        // usable, as the query after shows.
        assertThrows(SQLException.class, () -> factory.removeConnectionFromcache("MONITOR", conn));
        query(conn);
        assertEquals("H2", ServiceManager.getDataSourceDBType("MONITOR"));
        assertFalse(factory.isSelf("DEFAULT"));

        Session session = ServiceManager.getSession();
        session.startTransaction();
        try {
            assertEquals("H2", ServiceManager.getDatabaseType(session.getConnection()));
        } finally {
            session.rollbackTransaction();
        }

        // a JNDI data source, bound by the host
        JndiHost.bind();
        // Once the host has bound the pool, JTA resolves to a JNDI data source that serves
        // connections.
        assertTrue(factory.getDataSource("JTA") instanceof DataSrcForJNDI);
        query(factory.getConnection("JTA"));
    }

    @Test
    void addAndRemoveDefinitions() throws Exception {
        DataSrcFactoryImpl factory = new DataSrcFactoryImpl(AIRootConfig.getConfigInfo("aisystem.ini"));
        // Added as EXTRA, read as extra and removed as Extra, so names ignore case. After removal
        // the list holds three definitions again.
        factory.addDataSource("EXTRA");
        assertEquals("ORACLE", factory.getDataSourceDBType("extra"));
        factory.removeDataSource("Extra");
        assertThrows(SQLException.class, () -> factory.getDataSourceConfigInfo("EXTRA"));
        assertEquals(3, factory.getDataSourceList().size());
    }

    /** The primary source's password goes through the loader's transPassword first. */
    static String primary(String password) {
        // The PRIMARY definition is an in-memory H2 database seeded from appframe-schema.sql and
        // limited to two connections.
        return "<DataSrcPrimary><name>PRIMARY</name><type>DBCP</type>"
            + "<srcUrl>jdbc:h2:mem:appframe;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:appframe-schema.sql'</srcUrl>"
            + "<maxLimit>2</maxLimit><userName>SA</userName><password>" + password + "</password>"
            + "<propString>driverClassName=org.h2.Driver</propString></DataSrcPrimary>";
    }

    /** The URLs in the account tables name Oracle hosts, so the pools override theirs with H2. */
    static final String H2 = "<type>DBCP</type><dbType>H2</dbType>"
            + "<propString>driverClassName=org.h2.Driver;url=jdbc:h2:mem:appframe</propString>";

    static DataSrcFactoryImpl fromTables(String dataSrcClass, String primaryPassword) throws Exception {
        // The optional DataSrcClass element is placed before PRIMARY and the two sources. MONITOR
        // is marked isAdvanceUrl and sets maxLimit 3 itself, while DEFAULT sets no limits.
        String xml = "<DataSrcList db=\"true\">" + dataSrcClass + primary(primaryPassword)
                + "<DataSrc><name>DEFAULT</name>" + H2 + "</DataSrc>"
                + "<DataSrc isAdvanceUrl=\"true\"><name>MONITOR</name><maxLimit>3</maxLimit>" + H2 + "</DataSrc>"
                + "</DataSrcList>";
        return new DataSrcFactoryImpl(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    void definitionsFromTheAccountTable() throws Exception {
        DataSrcFactoryImpl factory = fromTables("", "{O}h2demo");
        DataSourceInterface def = factory.getDataSourceConfigInfo("DEFAULT");
        // DEFAULT sets no URL, user or limits in the XML, so its Oracle URL, user SA, max 5 and
        // min 1 come from the tables. The query below still works because the H2 propString url is
        // used.
        assertEquals("jdbc:oracle:thin:@db1:1521:orcl", def.getSrcURL());
        assertEquals("SA", def.getUserName());
        assertEquals(5, def.getMaxLimit());
        assertEquals(1, def.getMinLimit());
        def = factory.getDataSourceConfigInfo("MONITOR");
        // MONITOR's URL comes from its table row, while its maxLimit of 3 is the value given in
        // the XML.
        assertEquals("jdbc:oracle:thin:@db2:1522:mon", def.getSrcURL());
        assertEquals(3, def.getMaxLimit());
        query(factory.getConnection("DEFAULT"));
    }

    @Test
    void definitionsFromTheAccountTableByServer() throws Exception {
        // Sets the server name the lookup by server keys on. It is cleared in finally because it
        // is a JVM-wide property.
        System.setProperty("appframe.server.name", "app1");
        try {
            // This loader, with its prefetch property, is given PRIMARY's password in its own
            // form.
            DataSrcFactoryImpl factory = fromTables(
                    "<DataSrcClass name=\"com.ai.appframe2.transaction.dbdatasource.DBDataSource4HNImpl\">"
                    + "<property name=\"prefetch\" value=\"true\"/></DataSrcClass>", "094214031F0E");
            DataSourceInterface def = factory.getDataSourceConfigInfo("DEFAULT");
            assertEquals("jdbc:oracle:thin:@db1:1521:orcl", def.getSrcURL());
            // DEFAULT's URL matches the plain lookup, and its password is reported as shown.
            assertEquals("{o}h2demo", def.getPassword());
            // MONITOR's URL now comes from the row for server app1, and that URL carries the
            // server name.
            assertEquals("jdbc:oracle:thin:@db3:1523:app1",
                    factory.getDataSourceConfigInfo("MONITOR").getSrcURL());
            query(factory.getConnection("MONITOR"));
        } finally {
            System.clearProperty("appframe.server.name");
        }
    }
}
