package com.ai.appframe2.transaction;

import bitronix.tm.resource.jdbc.PoolingDataSource;

/**
 * Plays the host for the tests: binds the XA pool that aisystem.ini's JNDI data source "JTA"
 * names (jdbc/appframeXA) in the Bitronix JNDI context, over the same H2 database.
 */
public class JndiHost {
    private static PoolingDataSource s_dataSource;

    public static synchronized void bind() {
        if (s_dataSource == null) {
            PoolingDataSource ds = new PoolingDataSource();
            ds.setUniqueName("jdbc/appframeXA");
            ds.setClassName("org.h2.jdbcx.JdbcDataSource");
            ds.setMaxPoolSize(5);
            ds.setAllowLocalTransactions(true);
            ds.getDriverProperties().setProperty("URL", "jdbc:h2:mem:appframe;MODE=Oracle;DB_CLOSE_DELAY=-1");
            ds.getDriverProperties().setProperty("user", "SA");
            ds.getDriverProperties().setProperty("password", "h2demo");
            ds.init();
            s_dataSource = ds;
        }
    }
}
