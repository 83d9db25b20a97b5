package com.ai.appframe2.transaction.dbdatasource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * A pool built by DataSrcFactoryImpl; it can also drop a broken connection from its cache.
 */
public interface AIDataSource extends DataSource
{
    public void removeConnectionFromcache(Connection conn) throws SQLException;
}
