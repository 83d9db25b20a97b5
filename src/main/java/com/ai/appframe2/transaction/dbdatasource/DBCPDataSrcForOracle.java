/*
 * Builds a DBCP connection pool for Oracle from a DataSourceInterface definition and hands out
 * connections with auto-commit off. The constructor turns the definition's URL, limits, user name,
 * password and extra propString pairs into the Properties that BasicDataSourceFactory reads. Any
 * failure there is logged and kept in initError rather than thrown, so a broken setup first shows
 * up in getConnection, with that error as the cause.
 */
package com.ai.appframe2.transaction.dbdatasource;

import com.ai.appframe2.util.Encrypt;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 采用DBCP连接池管理的数据源
 * <br>
 * 连接Oracle数据库
 */
public class DBCPDataSrcForOracle implements AIDataSource
{
    /**
     * log
     */
    private static transient Log log=LogFactory.getLog(DBCPDataSrcForOracle.class);

    // 存放数据源信息
    private DataSource bDataSource=null;

    // 创建数据源时发生的异常
    private Exception initError=null;

    public DBCPDataSrcForOracle(DataSourceInterface aDataSrc){

        try{
            Properties prop = new Properties();

            // The driver class is fixed, so every pool built here targets Oracle unless propString
            // overrides driverClassName.
            prop.put("driverClassName", "oracle.jdbc.OracleDriver"); // 驱动
            prop.put("url", aDataSrc.getSrcURL()); // 连接串
            // The limits are passed as strings, so a minLimit left at 0 gives an initialSize of
            // "0".
            prop.put("initialSize", "" + aDataSrc.getMinLimit()); // 初始连接数
            prop.put("maxActive", "" + aDataSrc.getMaxLimit());     // 最大连接数
            prop.put("username", aDataSrc.getUserName());   // 数据库用户名
            // 以{O}开头的密码已经解密，直接去掉前缀
            if (aDataSrc.getPassword().toUpperCase().startsWith("{O}")){
                // The prefix check ignores case, so the "{o}" that
                // DBDataSource4HNImpl.transPassword adds is stripped here and the rest is used as
                // is.
                prop.put("password", aDataSrc.getPassword().substring("{O}".length()));// 数据库密码
            }
            else{
                // Every other password, including one that DBDataSourceImpl.transPassword returned
                // unchanged, goes through Encrypt.DoDecrypt. A null password makes the prefix
                // check throw, and that exception ends up in initError.
                prop.put("password", Encrypt.DoDecrypt(aDataSrc.getPassword()));// 数据库密码
            }
            // 附加的属性
            String otherPropString = aDataSrc.getPropString();
            if(otherPropString != null && !otherPropString.trim().equals("")) {
                // Pairs are split on ';' and each pair at its first '=', so "a=1;b=x=y" gives a=1
                // and b=x=y. Pieces without '=' are skipped, and because these are put last they
                // override any key set above, password included.
                String[] props = otherPropString.split(";");
                for(int i = 0 ; i < props.length ; i++) {
                    int index = props[i].indexOf("=");
                    if(index >= 0) {
                        String name = props[i].substring(0, index).trim();
                        String value = props[i].substring(index+1).trim();
                        prop.put(name, value);
                    }
                }
            }

            bDataSource = BasicDataSourceFactory.createDataSource(prop);

        }catch(Exception e)
        {
            log.error(e);
            initError = e;
        }
    }

    /**
     * 将Connection从cache中删除
     * @param conn
     * @throws SQLException
     */
    public void removeConnectionFromcache(Connection conn) throws SQLException{
        throw new SQLException("\u6ca1\u6709\u5b9e\u73b0removeConnectionFromcache");
    }

    /**
     * 获得连接
     *
     * @return Connection
     * @throws SQLException
     *
     */
    public Connection getConnection() throws SQLException
    {
        // When the constructor failed, bDataSource is still null and this reports the saved
        // exception as the cause.
        if (bDataSource == null) {
            throw new SQLException("Data source was not created", initError);
        }
        Connection conn=bDataSource.getConnection();
        // Auto-commit is off on every connection handed out here, so callers must commit or roll
        // back themselves.
        conn.setAutoCommit(false);
        return conn;
    }


    public Connection getConnection(String arg0, String arg1) throws SQLException {
        throw new UnsupportedOperationException("Method getConnection() not yet implemented.");
    }

    public PrintWriter getLogWriter() throws SQLException {
        return null;
    }

    public int getLoginTimeout() throws SQLException {
        return 0;
    }

    public void setLogWriter(PrintWriter arg0) throws SQLException {

    }

    public void setLoginTimeout(int arg0) throws SQLException {

    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // JDBC 4.1新加方法
        return null;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return bDataSource.isWrapperFor(iface);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return bDataSource.unwrap(iface);
    }

}
