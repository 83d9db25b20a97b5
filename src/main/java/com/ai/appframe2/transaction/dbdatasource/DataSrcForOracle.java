/*
 * Builds an Oracle connection cache over an OracleConnectionPoolDataSource from a data source
 * definition and serves connections from it with auto-commit off. The definition-taking
 * constructor configures the cache once; on any setup failure it logs the definition and throws a
 * RuntimeException. getConnection refuses immediately once the active size reaches the maximum.
 * removeConnectionFromcache lets the factory evict the physical connection behind one logical
 * connection.
 */
package com.ai.appframe2.transaction.dbdatasource;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;
import com.ai.appframe2.util.Encrypt;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import oracle.jdbc.driver.OracleDriver;
import oracle.jdbc.pool.OracleConnectionCacheImpl;
import oracle.jdbc.pool.OracleConnectionPoolDataSource;
import oracle.jdbc.pool.OraclePooledConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Description: 用于生成ORACLE的连接池
 * </p>
 */
public class DataSrcForOracle implements AIDataSource
{
    
    // 日志类
    private static transient Log log = LogFactory
            .getLog(DataSrcForOracle.class);
    
    /**
     * Created by the definition constructor; the no-argument constructor leaves it null.
     */
    private OracleConnectionCacheImpl ods = null;
    
    /**
     * Shared by all instances and set only by the no-argument constructor, when still null; the
     * definition constructor does not use it.
     */
    private static OracleDriver m_Driver = null;
    
    public DataSrcForOracle()
    {
        if (m_Driver == null)
        {
            try
            {
                m_Driver = (OracleDriver) java.lang.Class.forName(
                        "oracle.jdbc.driver.OracleDriver").newInstance();
            }
            catch (Exception ex)
            {
                log.error(ex);
            }
        }
        
    }
    
    public DataSrcForOracle(DataSourceInterface aDataSrc)
    {
        if (log.isDebugEnabled())
        {
            log.debug("生成自定义数据源:" + getClass().getName());
        }
        try
        {
            String sourceName = "oracle.jdbc.pool.OracleConnectionPoolDataSource";
            OracleConnectionPoolDataSource ocpds = (OracleConnectionPoolDataSource) java.lang.Class
                    .forName(sourceName).newInstance();
            ocpds.setDataSourceName(aDataSrc.getName());
            ocpds.setURL(aDataSrc.getSrcURL());
            ocpds.setUser(aDataSrc.getUserName());
            // Same password rule as the DB2 pool: a {O} prefix, in any case, is stripped and the
            // rest used as written; otherwise the value is decrypted.
            if (aDataSrc.getPassword().toUpperCase().startsWith("{O}"))
            {
                ocpds.setPassword(aDataSrc.getPassword().substring(
                        "{O}".length()));
            }
            else
            {
                ocpds.setPassword(Encrypt.DoDecrypt(aDataSrc.getPassword()));
            }
            this.ods = new OracleConnectionCacheImpl(ocpds);
            // minLimit and maxLimit bound the cache; getConnection compares the active size
            // against the same maxLimit.
            this.ods.setMinLimit(aDataSrc.getMinLimit());
            this.ods.setMaxLimit(aDataSrc.getMaxLimit());
            this.ods
                    .setCacheScheme(1);
        }
        catch (Throwable ex)
        {
            // Unlike the DB2 pool, a bad definition stops construction, so the factory's
            // getDataSource throws before anything is cached for that name.
            log.error("数据库源" + aDataSrc.getName() + "配置不正确:"
                    + ex.getMessage() + "，请检查:\n" + aDataSrc.toString());
                throw new RuntimeException(ex);
            
        }
    }
    
    /**
     * Closes the whole cache, as opposed to removeConnectionFromcache, which drops one connection.
     */
    public void CloseConnectCache() throws SQLException
    {
        this.ods.close();
    }
    
    /**
     * Reads the private pooledConnection field of the driver's LogicalConnection by reflection to
     * reach the physical connection behind conn, then has the cache close that one. Any other
     * connection class, including a wrapper around it, is refused.
     */
    public  void removeConnectionFromcache(Connection conn) throws SQLException
    {
        Class tmpClass = conn.getClass();
        // 查看是不是oracle的
        if (tmpClass.getName().equalsIgnoreCase(
                "oracle.jdbc.driver.LogicalConnection"))
        {
            try
            {
                Field f = tmpClass.getDeclaredField("pooledConnection");
                boolean isAccess = f.isAccessible();
                f.setAccessible(true);
                OraclePooledConnection obj = (OraclePooledConnection) f
                        .get(conn);
                // The field's original accessible flag is restored after a successful read.
                f.setAccessible(isAccess);
                this.ods.closeSingleConnection(obj);
            }
            catch (Exception ex)
            {
                // Reflection and cache errors are rethrown as SQLException carrying only the
                // original message.
                throw new SQLException(ex.getMessage());
            }
        }
        else
        {
            throw new SQLException("目前只支持ORACLE的连接缓存池清除");
        }
    }
    
    public Connection getConnection() throws SQLException
    {
        // With maxLimit 10 and 10 connections active, the 11th call logs open connections and
        // session state and throws instead of blocking.
        if (this.ods.getActiveSize() >= this.ods.getMaxLimit())
        {
            log.error(DBConnection.debuger());
            log.error(ServiceManager.getSession().debuger());
            throw new SQLException("无法获得数据库连接，请稍后再试");
        }
        Connection conn = this.ods.getConnection();
        if (conn.getAutoCommit())
        {
            conn.setAutoCommit(false);
        }
        return conn;
    }
    
    public Connection getConnection(String user, String password)
            throws SQLException
    {
        throw new UnsupportedOperationException(
                "Method getConnection() not yet implemented.");
    }
    
    public PrintWriter getLogWriter() throws SQLException
    {
        throw new UnsupportedOperationException(
                "Method getLogWriter() not yet implemented.");
    }
    
    public int getLoginTimeout() throws SQLException
    {
        throw new UnsupportedOperationException(
                "Method getLoginTimeout() not yet implemented.");
    }
    
    public void setLogWriter(PrintWriter out) throws SQLException
    {
        throw new UnsupportedOperationException(
                "Method setLogWriter() not yet implemented.");
        
    }
    
    public void setLoginTimeout(int seconds) throws SQLException
    {
        throw new UnsupportedOperationException(
                "Method setLoginTimeout() not yet implemented.");
        
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // JDBC 4.1新加方法
        return null;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }
}
