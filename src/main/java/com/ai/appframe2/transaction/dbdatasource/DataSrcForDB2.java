/*
 * Builds a DBCP BasicDataSource for a DB2 database from a data source definition and hands out its
 * connections with auto-commit off. The constructor configures the pool once. getConnection
 * refuses with an SQLException instead of waiting once the active count reaches the maximum, after
 * logging open connection and session diagnostics. The remaining DataSource methods return fixed
 * values or do nothing.
 */
package com.ai.appframe2.transaction.dbdatasource;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;
import com.ai.appframe2.util.Encrypt;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DataSourceConnectionFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataSrcForDB2 implements AIDataSource{
	// 日志类
	private static transient Log log = LogFactory
	.getLog(DataSrcForDB2.class);
	
	
	private BasicDataSource bDataSource = null;

	private ConnectionFactory connFactory = null;

	/**
	 * Setup errors are only logged, so the object is still created.
	 */
	public DataSrcForDB2(DataSourceInterface aDataSrc) {
		try{
			bDataSource = new BasicDataSource();
			// 设置基本参数
			bDataSource.setDriverClassName("com.ibm.db2.jcc.DB2Driver");
			bDataSource.setUrl(aDataSrc.getSrcURL());
			// minLimit becomes the initial pool size, and maxLimit becomes the active cap that
			// getConnection checks.
			bDataSource.setInitialSize(aDataSrc.getMinLimit());
			bDataSource.setMaxActive(aDataSrc.getMaxLimit());
			// 最大等待时间（毫秒）
			bDataSource.setMaxWait(60000);
			// 设置用户名密码
			bDataSource.setUsername(aDataSrc.getUserName());
			// A password starting with {O}, in any case, is used as written after that
			// three-character prefix; any other value goes through Encrypt.DoDecrypt.
			if (aDataSrc.getPassword().toUpperCase().startsWith("{O}")){
				bDataSource.setPassword(aDataSrc.getPassword().substring("{O}".length()));
			}else{
				bDataSource.setPassword(Encrypt.DoDecrypt(aDataSrc.getPassword()));
			}
			// 关闭自动提交
			bDataSource.setDefaultAutoCommit(false);
			// Connections are drawn from the pool through this factory, so they carry the pool's
			// defaults, including auto-commit off.
			connFactory = new DataSourceConnectionFactory(bDataSource);
		}catch(Exception e){
			log.error(e);
		}
	}
	  /**
	   * This pool cannot evict a single connection; the factory passes this exception on to its
	   * caller.
	   */
	  public  void removeConnectionFromcache(Connection conn) throws SQLException
	  {
          throw new SQLException(
                    "没有实现removeConnectionFromcache");
	  }
	/* (non-Javadoc)
	 * @see javax.sql.DataSource#getConnection()
	 */
	public Connection getConnection() throws SQLException {
		// The count covers connections already borrowed. With maxActive 20 and 20 out, the 21st
		// caller fails at once instead of waiting up to the 60-second maxWait.
		if (bDataSource.getNumActive() >= bDataSource
				.getMaxActive()) {
			log.error(DBConnection.debuger());
			log.error(ServiceManager.getSession().debuger());
			throw new SQLException("无法获得数据库连接，请稍后再试");
		}
		Connection conn = connFactory.createConnection();
		return conn;
	}

	/* (non-Javadoc)
	 * @see javax.sql.DataSource#getConnection(java.lang.String, java.lang.String)
	 */
	public Connection getConnection(String user, String password)
			throws SQLException {
		throw new UnsupportedOperationException(
				"Method getConnection() not yet implemented.");
	}

	/* (non-Javadoc)
	 * @see javax.sql.DataSource#getLogWriter()
	 */
	public PrintWriter getLogWriter() throws SQLException {
		return null;
	}

	/* (non-Javadoc)
	 * @see javax.sql.DataSource#getLoginTimeout()
	 */
	public int getLoginTimeout() throws SQLException {
		return 0;
	}

	/* (non-Javadoc)
	 * @see javax.sql.DataSource#setLogWriter(java.io.PrintWriter)
	 */
	public void setLogWriter(PrintWriter out) throws SQLException {
		
	}

	/* (non-Javadoc)
	 * @see javax.sql.DataSource#setLoginTimeout(int)
	 */
	public void setLoginTimeout(int seconds) throws SQLException {
			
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
