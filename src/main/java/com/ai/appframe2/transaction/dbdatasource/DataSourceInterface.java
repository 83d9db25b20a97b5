/*
 * Read-only view of one configured data source: its name, type, database type, URL, minimum and
 * maximum limits, user credentials, factory, JNDI name and URL, and extra property text.
 */
package com.ai.appframe2.transaction.dbdatasource;

/**
 * One data-source definition of the data-source list (DataSourceDefine).
 */
public interface DataSourceInterface
{
    public String getName();

    public String getType();

    public String getDbType();

    public String getSrcURL();

    public int getMinLimit();

    public int getMaxLimit();

    public String getUserName();

    public String getPassword();

    public String getFactory();

    public String getJndiName();

    public String getJndiURL();

    public String getPropString();
}
