package com.ai.appframe2.transaction.dbdatasource;

import java.util.List;

import javax.sql.DataSource;

/**
 * Loader of data-source definitions held in account tables (a data-source list with db="true").
 * It reads the tables through the primary data source and appends a DataSourceDefine per
 * configured DataSrc element to the factory's list.
 */
public interface DBDataSource
{
    public void getAllDataSrcDefine(DataSource primaryDS, List propList, List dsList,
            List m_objDataSourceList) throws Exception;

    public String transPassword(String pwd) throws Exception;
}
