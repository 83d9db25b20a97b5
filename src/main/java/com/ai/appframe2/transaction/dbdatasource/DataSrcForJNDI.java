/*
 * Wraps a data source found through JNDI, using the naming provider URL and factory from a data
 * source definition. The lookup is lazy: getConnection performs it on first use and keeps the
 * result. A failed lookup leaves the field null, so the next call tries again. Each returned
 * connection has auto-commit turned off, and most other DataSource methods throw
 * UnsupportedOperationException.
 */
package com.ai.appframe2.transaction.dbdatasource;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;
import com.ai.appframe2.util.StringUtils;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataSrcForJNDI implements AIDataSource
{
    
    private static transient Log log = LogFactory.getLog(DataSrcForJNDI.class);
    
    /**
     * Supplies the JNDI name, provider URL and factory. With the no-argument constructor it stays
     * null, so every lookup fails and getConnection throws.
     */
    private DataSourceInterface objDataSrc = null;

    /**
     * The looked-up DataSource, null until a lookup succeeds.
     */
    private DataSource objDataSource = null;
    public DataSrcForJNDI()
    {
    }
    public DataSrcForJNDI(DataSourceInterface aDataSrc)
    {
        if (log.isDebugEnabled())
        {
            log.debug("生成自定义数据源:" + getClass().getName());
        }
        this.objDataSrc = aDataSrc;
    }
    
    /**
     * Errors are logged rather than thrown; callers detect failure by objDataSource still being
     * null.
     */
    public void initialDataSource()
    {
        Context ctx = null;
        try
        {
            ctx = getInitialContext();
            Object obj = null;
            // A blank JNDI name falls back to the definition's own name as the lookup key.
            if (StringUtils.isEmptyString(this.objDataSrc.getJndiName()))
            {
                obj = ctx.lookup(this.objDataSrc.getName());
            }
            else
            {
                obj = ctx.lookup(this.objDataSrc.getJndiName());
            }
            // narrow returns the looked-up object as a DataSource, converting a remote stub when
            // needed, and throws ClassCastException if it is not one.
            this.objDataSource = (DataSource) PortableRemoteObject.narrow(obj,
                    DataSource.class);
            ctx.close();
            // Nulling the context after a normal close keeps the finally block from closing it
            // twice; finally closes it only when an exception skipped this step.
            ctx = null;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
        }
        finally
        {
            if (ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (Exception ex)
                {
                    log.error(ex.getMessage(), ex);
                }
            }
        }
    }
    
    public void removeConnectionFromcache(Connection conn) throws SQLException
    {
        throw new SQLException("没有实现removeConnectionFromcache");
    }
    
    public Connection getConnection() throws SQLException
    {
        
        Connection conn = null;
        try
        {
            if (this.objDataSource == null)
            {
                initialDataSource();
            }
            // Thrown inside the try, so it is caught below like a driver error: the
            // open-connection and session diagnostics are logged, then it is rethrown.
            if (this.objDataSource == null)
            {
                throw new SQLException("JNDI数据源查找失败");
            }
            conn = this.objDataSource.getConnection();
        }
        catch (SQLException e)
        {
            log.error(e.getMessage(), e);
            log
                    .error("---------------没有关闭的事务和连接------------------------start---------");
            log.error(DBConnection.debuger());
            log.error(ServiceManager.getSession().debuger());
            log
                    .error("---------------没有关闭的事务和连接------------------------end---------");
            log.error("获得连接错误:" + e.getMessage(), e);
            throw e;
        }
        // Auto-commit is forced off so callers control commits; the check skips the call when it
        // is already off.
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
    
    /**
     * Only a non-blank provider URL and factory go into the environment. Missing ones are left to
     * InitialContext's usual sources, such as system properties or a jndi.properties file.
     */
    public Context getInitialContext() throws Exception
    {
        Hashtable ht = new Hashtable();
        if ((this.objDataSrc.getJndiURL() != null)
                && (this.objDataSrc.getJndiURL().trim().length() > 0))
        {
            ht.put("java.naming.provider.url", this.objDataSrc.getJndiURL());
        }
        if ((this.objDataSrc.getFactory() != null)
                && (this.objDataSrc.getFactory().trim().length() > 0))
        {
            ht.put("java.naming.factory.initial", this.objDataSrc.getFactory());
        }
        return new InitialContext(ht);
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
