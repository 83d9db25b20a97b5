/*
 * Wraps a driver JDBC connection so that commit, rollback and close do nothing while a transaction
 * session is attached, and act directly only through realCommit, realRollback and realClose or
 * when no session is set. Each wrapper adds itself to a static synchronized list of unclosed
 * connections when built and leaves it in realClose or removeCache. The list feeds the monitoring
 * methods debuger, getOpenConnection and forceCloseConnection. Every statement created through the
 * wrapper gets the data source's query timeout, is wrapped, and is remembered so realClose can
 * close it. Construction turns auto-commit off, may tag the Oracle session with module info, and
 * may query the database session ID.
 */
package com.ai.appframe2.transaction.dbconnmanager;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.monitor.CallManager;
import com.ai.appframe2.monitor.MonitorItem;
import com.ai.appframe2.monitor.trace.ITraceManager;
import com.ai.appframe2.monitor.trace.TraceManagerFactory;
import com.ai.appframe2.transaction.BaseTransaction;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.transaction.UserTransaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBConnection implements Connection {
	private static transient Log log = LogFactory.getLog(DBConnection.class);

	/**
	 * Its test-connection-status flag, together with tracing, decides whether the constructor pays
	 * for a session-ID query.
	 */
	private static DBConnectionMBean S_DBConnectionMBean = new DBConnectionMBean();

	//尚未关闭的连接
	private static List m_LeaveConnection = Collections.synchronizedList(new ArrayList());

	/**
	 * Run by queryDBSessionID, only on Oracle: it takes the first four characters of the unique
	 * session id and reads them as a hexadecimal number.
	 */
	private static String S_SESSIONID_SQL =
			"SELECT to_number(substr(dbms_session.unique_session_id,1,4),'xxxx') FROM dual";
	
	/**
	 * Shared by all instances; isTrace, printTraceInfo and getTrancManager all go through this one
	 * manager.
	 */
	private static ITraceManager traceManager = TraceManagerFactory.createTraceManager("DBConnection", "Transaction");

	/**
	 * Counts wrappers built but not yet removed by realClose or removeCache, so connections closed
	 * with a session attached still count.
	 */
	public static int getLeavConnection() {
		return m_LeaveConnection.size();
	}

	/**
	 * Gives four report lines per open connection, built from the items getOpenConnection returns,
	 * or a single "no unclosed connections" line when the list is empty.
	 */
	public static String debuger() {
		StringBuffer sb = new StringBuffer();
		MonitorItem[] list = getOpenConnection();
		for (int i = 0; i < list.length; i++) {
			sb.append("开始时间:" + new java.util.Date(list[i].m_startTime) + "\n");
			sb.append("连接占用时间:"
				+ (System.currentTimeMillis() - list[i].m_startTime) + "\n");
			sb.append("连接的HashCodes:" + list[i].m_statement + "\n");
			sb.append("连接发生的地址:" + list[i].m_addr + "\n");
		}
		if (sb.length() == 0)
			sb.append("没有未关闭的连接！");
		return sb.toString();
	}

	/**
	 * toArray on the synchronized list takes a snapshot under its lock, so later adds or removes
	 * don't disturb the loop.
	 */
	public static MonitorItem[] getOpenConnection() {
		DBConnection[] r =
			(DBConnection[]) m_LeaveConnection.toArray(new DBConnection[0]);
		MonitorItem[] list = new MonitorItem[r.length];
		for (int i = 0; i < r.length; i++) {
			DBConnection conn = (DBConnection) r[i];
			list[i] =
				new MonitorItem(
					conn.toString(),
					conn.m_openTime,
                    "SESSION_ID= "+conn.sessionId+" :"+getCallPath(conn.m_addr));
		}
		return list;
	}

	/**
	 * Matches aHashCode against each wrapper's toString, ignoring case, acts on the first match
	 * only and returns; with no match nothing happens.
	 */
	public static void forceCloseConnection(String aHashCode,boolean bCloseTransitionConn)
		throws Exception {
		// Works on a snapshot because realClose removes the wrapper from the shared list during
		// the loop.
		DBConnection[] conns = getOpenConnectionArray();
		for (int i = 0; i < conns.length; i++) {
			DBConnection tmp = conns[i];
			if (tmp.toString().equalsIgnoreCase(aHashCode)) {
				// Only a wrapper without a session is actually closed here; a transactional one is
				// at most rolled back, through its own session type, and stays open.
				if(tmp.m_session == null){
					tmp.realClose();
				}else if(bCloseTransitionConn){
					if(tmp.m_session instanceof Session){
						((Session)tmp.m_session).rollbackTransaction();
					}else if(tmp.m_session instanceof BaseTransaction){
						// A BaseTransaction is rolled back through the current service session,
						// keyed by its transaction status string.
						ServiceManager.getSession().forceRollbackTransaction(
							((BaseTransaction)tmp.m_session).getTransactionStatus().toString());
					}else if(tmp.m_session instanceof UserTransaction){
						((UserTransaction)tmp.m_session).rollback();
					}
				}else{
					if(isTrace())
						printTraceInfo("不进行强制性关闭！");
				}
				return;
			}
		}
	}

	/**
	 * The driver connection; queryDBSessionID may swap it for a fresh pooled one after a
	 * server-side disconnect.
	 */
	private Connection m_conn;
	/**
	 * Holds the queried session ID, a placeholder when checking is off, or error text; used only
	 * in trace and monitor output.
	 */
	private String sessionId;
	/**
	 * Null means the wrapper owns its transaction; any non-null value turns commit, rollback and
	 * close into no-ops.
	 */
	private Object m_session;
	/**
	 * Created only for its stack trace, which getCallPath turns into the opening call site.
	 */
	private Exception m_addr;
	private long m_openTime;
	/**
	 * Every statement handed out is appended and kept until realClose, so the list grows with each
	 * statement created.
	 */
	private List m_statements = new ArrayList();
	private String dataSourceName;
	/**
	 * Set once in the static block: true only when the config item equals "true", ignoring case; a
	 * failure while reading is logged and leaves it false.
	 */
	private static boolean isSetConnectionInfo = false;
	static {
		try {
			String tmpStr = AIConfigManager.getConfigItem("isSetConnectionInfo");
			if(tmpStr!= null && tmpStr.equalsIgnoreCase("true")){
				isSetConnectionInfo=true;
			}
		}catch(Throwable e){
			log.error("",e);
		}
	}
	
	/**
	 * Seconds passed to setQueryTimeout on every new statement when above zero; zero leaves the
	 * driver default.
	 */
	private int queryTimeout = 0;

	/**
	 * Steps run in order: the timeout and m_conn must be set before setDBMSConnectionInfo, because
	 * it prepares its statement through this wrapper. Registration comes last, so a constructor
	 * that throws leaves nothing in the open list.
	 */
	private DBConnection(Connection conn, Object session, String pDataSourcName)
		throws SQLException {
		queryTimeout = DBLimitFactory.getInstance().getStatementQueryTimeout(pDataSourcName);
		
		m_conn = conn;
		dataSourceName = pDataSourcName;
		// The wrapper's transaction handling relies on manual commit, so auto-commit is switched
		// off whenever the driver has it on.
		if (m_conn.getAutoCommit()) {
			m_conn.setAutoCommit(false);
		}
		m_session = session;
		m_openTime = System.currentTimeMillis();
		m_addr = new Exception();
		setDBMSConnectionInfo();
		
		// The session-ID query costs a database round trip, so it runs only when monitoring or
		// tracing asks for it.
		if(S_DBConnectionMBean.isIsTestConnectionStatus() || isTrace()){
			sessionId = queryDBSessionID();	
		}else{
			sessionId = "没有打开连接状态检查开关";
		}
		if (isTrace()) {
			if (m_session == null) {
                printTraceInfo(
					"获得连接对象事务SESSION=NULL 连接编号：SESSION_ID= "+sessionId+" :"
						+ m_conn);
			} else {
                printTraceInfo(
					"获得连接对象事务SESSION="
						+ m_session.toString()+" 连接编号：SESSION_ID= "+sessionId+" :"
						+ m_conn);
			}
		}
		m_LeaveConnection.add(this);
	}

	/**
	 * The three-argument form attaches a session up front; the two-argument form passes null, so
	 * commit, rollback and close act directly.
	 */
	public static Connection wrap(
		Connection conn,
		Object session,
		String pDataSourcName)
		throws SQLException {
		return new DBConnection(conn, session, pDataSourcName);
	}
	public static Connection wrap(Connection conn, String pDataSourcName)
		throws SQLException {
		return new DBConnection(conn, null, pDataSourcName);
	}
	/**
	 * Attaching a session after creation makes commit, rollback and close no-ops until realClose
	 * clears it.
	 */
	public void setSession(Session session) {
		this.m_session = session;
	}
	
	// 如果是Oracle设置连接信息，不影响系统正常运行。
	private void setDBMSConnectionInfo(){
		if(!isSetConnectionInfo) return;
		try {
			// Only Oracle is tagged: module becomes the server's unique id and action the current
			// call path. Any failure is logged and never reaches the caller.
			String moduleName = AIRootConfig.getInstance().getUniqueServerId();
			String actionName = CallManager.getCallPath();
			String dbTypeName = ServiceManager.getDataSourceDBType(dataSourceName);
			if("ORACLE".equalsIgnoreCase(dbTypeName)){
				String sql = "call DBMS_APPLICATION_INFO.SET_MODULE (?,?)";
				// Prepared through this wrapper, so it also gets the query timeout and is added to
				// m_statements.
				PreparedStatement stmt = this.prepareStatement(sql);
				stmt.setString(1,moduleName);
				stmt.setString(2,actionName);
				stmt.execute();
				stmt.close();
			}
		}catch(Exception e){
			log.error("设置连接信息出错！不影响系统正常运行.",e);
		}
	}
	
	/**
	 * Checks the link with a real round trip on Oracle by calling SET_MODULE with empty values; an
	 * SQL failure propagates to the caller. Other database types return without any check.
	 */
	public void judgeConnAvailable() throws Exception{
		String dbTypeName = ServiceManager.getDataSourceDBType(dataSourceName);
		if("ORACLE".equalsIgnoreCase(dbTypeName)){
			String sql = "call DBMS_APPLICATION_INFO.SET_MODULE (?,?)";
			DBPreparedStatement stmt = (DBPreparedStatement)this.prepareStatement(sql);
			stmt.setString(1,"");
			stmt.setString(2,"");
			stmt.execute();
			stmt.close();
		}
	}

	public void clearWarnings() throws SQLException {
		m_conn.clearWarnings();
	}

	/**
	 * With a session attached this only writes a trace line; realCommit is the path that reaches
	 * the driver.
	 */
	public void commit() throws SQLException {
		if (m_session == null) {
			realCommit();
		} else {
			if (isTrace()) {
                printTraceInfo("已经启动了事务管理，连接的commit操作不做任何操作！");
			}
		}
	}

	public void rollback() throws SQLException {
		if (m_session == null) {
			realRollback();
		} else {
			if (isTrace()) {
                printTraceInfo("已经启动了事务管理，连接的rollback操作不做任何操作！");
			}
		}
	}

	/**
	 * With a session attached the driver connection stays open and listed; only realClose, or
	 * forceCloseConnection on a session-less wrapper, really closes it.
	 */
	public void close() throws SQLException {
		if (isTrace()) {
			if (m_session != null) {
                printTraceInfo(
					"应用提交连接关闭："
						+ this.toString()
						+ ":"+m_conn.isClosed()+":session=" + m_session.toString());
			} else {
                printTraceInfo(
					"应用提交连接关闭："
						+ this.toString()
						+ ":"+m_conn.isClosed()+":session=没有加入事务控制的连接");
			}
		}
		if(m_session == null){
			realClose();
		}
	}

	/**
	 * Commits on the driver whatever the session state; realRollback likewise.
	 */
	public void realCommit() throws SQLException {
		m_conn.commit();
	}

	public void realRollback() throws SQLException {
		m_conn.rollback();
	}

	/**
	 * Closes the driver connection, then each tracked statement, then detaches the session. The
	 * finally block removes the wrapper from the open list even if a close throws, so monitoring
	 * stops reporting it.
	 */
	public void realClose() throws SQLException {
		try {
			if (m_session == null) {
			}
			if (isTrace()) {
				if (m_session == null) {
					printTraceInfo(
						"关闭连接对象事务SESSION=NULL 连接编号：SESSION_ID= "+sessionId+" :"
							+ m_conn);
				} else {
					printTraceInfo(
						"关闭连接对象事务SESSION="
							+ m_session.toString()+" 连接编号：SESSION_ID= "+sessionId+" :"
							+ m_conn);
				}
			}
			//同步关闭连接
			m_conn.close();
			for (int i = 0; i < m_statements.size(); i++)
				((Statement) m_statements.get(i)).close();
			m_statements.clear();
			m_session = null;
		} finally {
			m_LeaveConnection.remove(this);
		}

	}

	/**
	 * Closes the driver connection when the wrapper is collected; while it sits in the static open
	 * list it stays reachable, so this runs only after realClose or removeCache.
	 */
	protected void finalize() throws Throwable {
		try {
			m_conn.close();
		}
		finally {
			super.finalize();
		}
	}

	/**
	 * Every statement factory follows the same steps: create on the driver, apply the timeout,
	 * wrap, record in m_statements, return the wrapper.
	 */
	public Statement createStatement() throws SQLException {

		Statement tmpStatement = m_conn.createStatement();
		if(queryTimeout>0){
			tmpStatement.setQueryTimeout(queryTimeout);	
		}
		Statement result = new DBStatement(tmpStatement);
		m_statements.add(result);
		return result;
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency)
		throws SQLException {
		Statement tmpStatement = m_conn.createStatement(resultSetType, resultSetConcurrency);
		if(queryTimeout>0){
			tmpStatement.setQueryTimeout(queryTimeout);	
		}
		Statement result = new DBStatement(tmpStatement);
		
		m_statements.add(result);
		return result;
	}

	public Statement createStatement(
		int resultSetType,
		int resultSetConcurrency,
		int resultSetHoldability)
		throws SQLException {
		
		Statement tmpStatement = m_conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
		if(queryTimeout>0){
			tmpStatement.setQueryTimeout(queryTimeout);	
		}
		Statement result = new DBStatement(tmpStatement);
		
		m_statements.add(result);
		return result;
	}

	public java.sql.PreparedStatement prepareStatement(
		String sql,
		int resultSetType,
		int resultSetConcurrency,
		int resultSetHoldability)
		throws SQLException {
	
		PreparedStatement tmpStatement = m_conn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		if(queryTimeout>0){
			tmpStatement.setQueryTimeout(queryTimeout);	
		}
		// DBPreparedStatement also receives the SQL text.
		PreparedStatement result = new DBPreparedStatement(tmpStatement, sql);
		
		m_statements.add(result);
		return result;
	}

	public java.sql.PreparedStatement prepareStatement(String sql, int[] columnIndexes)
		throws SQLException {
		
		PreparedStatement tmpStatement = m_conn.prepareStatement(sql, columnIndexes);
		if(queryTimeout>0){
			tmpStatement.setQueryTimeout(queryTimeout);	
		}
		PreparedStatement result = new DBPreparedStatement(tmpStatement, sql);
		
		m_statements.add(result);
		return result;
	}
	public java.sql.PreparedStatement prepareStatement(String sql, String[] columnNames)
		throws SQLException {
		
		PreparedStatement tmpStatement = m_conn.prepareStatement(sql, columnNames);
		if(queryTimeout>0){
			tmpStatement.setQueryTimeout(queryTimeout);	
		}
		PreparedStatement result = new DBPreparedStatement(tmpStatement, sql);
		
		m_statements.add(result);
		return result;
	}

	public boolean getAutoCommit() throws SQLException {
		return m_conn.getAutoCommit();
	}
	public String getCatalog() throws SQLException {
		return m_conn.getCatalog();
	}
	public DatabaseMetaData getMetaData() throws SQLException {
		return m_conn.getMetaData();
	}

	public int getTransactionIsolation() throws SQLException {
		return m_conn.getTransactionIsolation();
	}

	public Map getTypeMap() throws SQLException {
		return m_conn.getTypeMap();
	}

	/**
	 * @see Connection#getWarnings()
	 */
	public SQLWarning getWarnings() throws SQLException {
		return m_conn.getWarnings();
	}

	/**
	 * @see Connection#isClosed()
	 */
	public boolean isClosed() throws SQLException {
		return m_conn.isClosed();
	}

	public boolean isReadOnly() throws SQLException {
		return m_conn.isReadOnly();
	}

	public String nativeSQL(String sql) throws SQLException {
		return m_conn.nativeSQL(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		
		CallableStatement tmpStatement = m_conn.prepareCall(sql);
		if(queryTimeout>0){
			tmpStatement.setQueryTimeout(queryTimeout);	
		}
		// Callable statements get the same timeout and tracking, wrapped as DBCallableStatement
		// with their SQL.
		CallableStatement result = new DBCallableStatement(tmpStatement, sql);
		m_statements.add(result);
		return result;
	}

	public CallableStatement prepareCall(
		String sql,
		int resultSetType,
		int resultSetConcurrency)
		throws SQLException {

		CallableStatement tmpStatement = m_conn.prepareCall(sql, resultSetType, resultSetConcurrency);
		if(queryTimeout>0){
			tmpStatement.setQueryTimeout(queryTimeout);	
		}
		CallableStatement result = new DBCallableStatement(tmpStatement, sql);
		
		m_statements.add(result);
		return result;
	}
	public CallableStatement prepareCall(
		String sql,
		int resultSetType,
		int resultSetConcurrency,
		int resultSetHoldability)
		throws SQLException {

		CallableStatement tmpStatement = m_conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		
		if(queryTimeout>0){
			tmpStatement.setQueryTimeout(queryTimeout);	
		}
		CallableStatement result = new DBCallableStatement(tmpStatement, sql);
		m_statements.add(result);
		return result;
	}
	public PreparedStatement prepareStatement(String sql) throws SQLException {

		PreparedStatement tmpStatement = m_conn.prepareStatement(sql);
		if(queryTimeout>0){
			tmpStatement.setQueryTimeout(queryTimeout);	
		}
		PreparedStatement result = new DBPreparedStatement(tmpStatement, sql);
		
		m_statements.add(result);
		return result;
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
		throws SQLException {
		
		PreparedStatement tmpStatement = m_conn.prepareStatement(sql, autoGeneratedKeys);
		if(queryTimeout>0){
			tmpStatement.setQueryTimeout(queryTimeout);	
		}
		PreparedStatement result = new DBPreparedStatement(tmpStatement, sql);
		
		m_statements.add(result);
		return result;
	}

	public PreparedStatement prepareStatement(
		String sql,
		int resultSetType,
		int resultSetConcurrency)
		throws SQLException {

		PreparedStatement tmpStatement = m_conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
		if(queryTimeout>0){
			tmpStatement.setQueryTimeout(queryTimeout);	
		}
		PreparedStatement result = new DBPreparedStatement(tmpStatement, sql);
		
		m_statements.add(result);
		return result;
	}

	/**
	 * Passed straight through, so a caller can turn back on the auto-commit that the constructor
	 * switched off.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		m_conn.setAutoCommit(autoCommit);
	}

	public void setCatalog(String catalog) throws SQLException {
		m_conn.setCatalog(catalog);
	}
	public void setReadOnly(boolean readOnly) throws SQLException {
		m_conn.setReadOnly(readOnly);
	}

	/**
	 * getTransactionIsolation still reports the driver's level, whatever was requested here.
	 */
	public void setTransactionIsolation(int level) throws SQLException {
		// 忽略设置，不修改底层连接的隔离级别
	}

	public void setTypeMap(Map map) throws SQLException {
		m_conn.setTypeMap(map);
	}

	public void setHoldability(int holdability) throws SQLException {
		m_conn.setHoldability(holdability);
	}
	public Savepoint setSavepoint(String savePoint) throws SQLException {
		return m_conn.setSavepoint(savePoint);
	}
	public Savepoint setSavepoint() throws SQLException {
		return m_conn.setSavepoint();
	}
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		m_conn.releaseSavepoint(savepoint);
	}
	public int getHoldability() throws SQLException {
		return m_conn.getHoldability();
	}
	public void rollback(Savepoint savepoint) throws SQLException {
		m_conn.rollback(savepoint);
	}	

	public static String getCallPath(Throwable e) {
		StringBuffer sb = new StringBuffer();
		StackTraceElement[] stack = e.getStackTrace();

		for (int i = 0; i < stack.length; i++) {
			if (	(stack[i].getClassName().indexOf ("$jsp") >= 0) ||
					(	(stack[i].getClassName().indexOf (".dbconnmanager.") < 0) &&
						(stack[i].getClassName().indexOf ("org.apache.") < 0) &&
						(stack[i].getClassName().indexOf ("com.ai.appframe2.bo.") < 0) &&
						(stack[i].getClassName().indexOf ("java.") < 0) &&
						(stack[i].getClassName().indexOf ("javax.") < 0)
					)
				) {
				sb.append(
						stack[i].getClassName()
						+ "."
						+ stack[i].getMethodName()
						+ "() 行数:"
						+ stack[i].getLineNumber()
						+ "\n");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Turns the checked SQLException into a RuntimeException, so queryDBSessionID can call it
	 * without a catch.
	 */
	public String getDbType(){
		try {
			return ServiceManager.getDataSourceDBType(dataSourceName);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return Returns the wrapped connection.
	 */
	public Connection getRealConnection() {
		return m_conn;
	}
	/**
	 * @return Returns the dataSourcName.
	 */
	public String getDataSourceName() {
		return dataSourceName;
	}
	/**
	 * @return Returns the m_openTime.
	 */
	public long getOpenTime() {
		return m_openTime;
	}
    
    public String getDBSessionID(){
        return sessionId;
    }
    
    /**
     * Non-Oracle sources get a fixed message. On Oracle the query runs on the raw driver
     * connection, so that statement gets no timeout and is not tracked. Failures return "错误" plus
     * the message. When the message contains ORA-00028 (the code's own comment: the session was
     * closed), the driver connection is removed from the pool cache and m_conn is replaced by a
     * new one.
     */
    protected String queryDBSessionID(){
        if(!getDbType().equalsIgnoreCase("ORACLE")){
			return "ORACLE才有SESSION_ID";
		}
		String result = "";
		Statement stmt = null;
		try {
			stmt = m_conn.createStatement();
			ResultSet set = stmt.executeQuery(S_SESSIONID_SQL);
			set.next();
			result = set.getString(1);
			set.close();
			stmt.close();
		} catch (Throwable ex) {
			if(stmt != null){
				try {
					stmt.close();
				}catch(Throwable ignore){
				}
			}
            if(isTrace())
                printTraceInfo("连接已经被关闭，需要重新连接！"+ex.getMessage());
            //如果Session关闭了，从连接池中删除改链接，重新获得一个新的链接。
			if(ex.getMessage().indexOf("ORA-00028")>=0){
				try {
					ServiceManager.getDBSrcManager().removeConnectionFromcache(dataSourceName,m_conn);
					m_conn =	ServiceManager.getDBSrcManager().getConnection(dataSourceName);
					result = "连接被服务器关闭，重新获取新的连接";
				}catch(Throwable e){
                    if(isTrace())
                        printTraceInfo("重新连接数据库失败！"+e.getMessage());
					result = "错误"+e.getMessage();
				}
			}else{
				result = "错误" + ex.getMessage();
			}
		}
		return result;
    }

    /**
     * Static, so the static monitoring methods and every instance share the same trace switch.
     */
    public static boolean isTrace() {
    	return traceManager.isTrace();
    }
    
    public static void printTraceInfo(String s) {
    	traceManager.printTraceInfo(s);
    }
    
    public static ITraceManager getTrancManager() {
        return traceManager;
    }

    /**
     * Stops tracking without closing anything; a later realClose still closes and its remove does
     * nothing.
     */
    public void removeCache() {
        m_LeaveConnection.remove(this);
    }
    
    /**
     * Snapshot array for forceCloseConnection to loop over while wrappers leave the list.
     */
    protected static DBConnection[] getOpenConnectionArray(){
        return (DBConnection[]) m_LeaveConnection.toArray(new DBConnection[0]);
    }

	/**
	 * This and the remaining JDBC methods delegate straight to the driver; objects they create are
	 * neither wrapped nor tracked.
	 */
	public Clob createClob() throws SQLException {
		return m_conn.createClob();
	}

	public Blob createBlob() throws SQLException {
		return m_conn.createBlob();
	}

	public NClob createNClob() throws SQLException {
		return m_conn.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return m_conn.createSQLXML();
	}

	public boolean isValid(int timeout) throws SQLException {
		return m_conn.isValid(timeout);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		m_conn.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		m_conn.setClientInfo(properties);
	}

	public String getClientInfo(String name) throws SQLException {
		return m_conn.getClientInfo(name);
	}

	public Properties getClientInfo() throws SQLException {
		return m_conn.getClientInfo();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return m_conn.createArrayOf(typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return m_conn.createStruct(typeName, attributes);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return m_conn.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return m_conn.isWrapperFor(iface);
	}

	public void setSchema(String schema) throws SQLException {
		m_conn.setSchema(schema);
	}

	public String getSchema() throws SQLException {
		return m_conn.getSchema();
	}

	public void abort(Executor executor) throws SQLException {
		m_conn.abort(executor);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		m_conn.setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		return m_conn.getNetworkTimeout();
	}
}
