/*
 * Runs database transactions for one session on a stack of TransactionStatus objects, and the top
 * of the stack is always the one in use. suspend pushes a fresh status and resume pops back to the
 * saved one. startTransaction looks up a TransactionDefine by name, creates its implementation
 * class, binds it to the top status and begins it; commit, rollback and the connection methods
 * then act on that status. Statuses whose outermost start is still open sit in a list shared by
 * all manager instances, which the console methods read and can force-roll back. A config flag
 * decides whether connections may be taken with no transaction started.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.DataSourceFactory;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.monitor.MonitorItem;
import com.ai.appframe2.monitor.TransactionMonitor;
import com.ai.appframe2.monitor.trace.ITraceManager;
import com.ai.appframe2.monitor.trace.TraceManagerFactory;
import com.ai.appframe2.multicenter.CenterDataSourceMapping;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AITransactionManager implements Session {
    private static transient Log log = LogFactory
            .getLog(AITransactionManager.class);

    /**
     * Set once in the static block: true only when the config item
     * GET_CONNECTION_BEFORE_START_TRANSACTION equals "Y" in any letter case; then the connection
     * methods hand out connections with no started transaction instead of throwing.
     */
    private static boolean isCanGetConnectionOnNoStartTransaction = false;
    /**
     * Static and synchronized, so it is shared by every manager instance; a status joins it when
     * its count is 1 after begin and leaves when commit or rollback leaves it not started, or when
     * a forced rollback removes it.
     */
    protected static List m_LeaveTransaction = Collections
            .synchronizedList(new ArrayList());
    /**
     * Never empty: the constructor pushes a base status and resume refuses to pop it, so peek in
     * getCurrentTransactionStatus always finds an element.
     */
    protected Stack transactionStatusStack = new Stack();

    private static ITraceManager traceManager;
    protected DataSourceFactory m_dataSourceFactory;

    // Registers Appframe:name=Transaction, as DBConnection registers its own MBean.
    private static TransactionMBean S_TransactionMBean = new TransactionMBean();

    static {
        // The trace manager is created before the flag is read; a failure reading the config item
        // is only logged and leaves the flag false.
        traceManager = TraceManagerFactory.createTraceManager("TransactionManager",
                "Transaction");
        String tmp;
        try {
            tmp = AIConfigManager.getConfigItem("GET_CONNECTION_BEFORE_START_TRANSACTION");
            if (tmp != null && tmp.equalsIgnoreCase("Y")) {
                isCanGetConnectionOnNoStartTransaction = true;
            }
        } catch (Throwable e) {
            log.error(e);
        }

    }

    public AITransactionManager(DataSourceFactory pDataSourceFactory) {
        m_dataSourceFactory = pDataSourceFactory;
        // The base status shares the manager's factory, so connections taken before any
        // transaction come from the same factory.
        TransactionStatus status = new TransactionStatus();
        status.m_dataSourceFactory = m_dataSourceFactory;
        transactionStatusStack.push(status);
    }

    protected TransactionStatus getCurrentTransactionStatus() {
        return (TransactionStatus) transactionStatusStack.peek();
    }

    public void startTransaction() throws Exception {
        startTransaction(null);
    }

    public void startTransaction(String transctionName) throws Exception {
        // A null or empty name falls back to the configured default transaction; there is no trim
        // here, so a blank name is looked up as given.
        if (transctionName == null || transctionName.length() == 0) {
            transctionName = TransactionConfigRuntime.getInstance()
                    .getDefaultTransaction();
        }
        TransactionDefine transDef = TransactionConfigRuntime.getInstance()
                .getTransactionDefine(transctionName);
        if (transDef == null) {
            throw new Exception("没有找到事务：" + transctionName + "的定义");
        }
        TransactionStatus status = getCurrentTransactionStatus();
        status.m_transactionName = transctionName;
        status.setDefaultSourceName(transDef.getDefalutDataSource());
        // The configured class needs a public no-arg constructor and must extend BaseTransaction
        // or the cast fails; each call makes a new instance and replaces the status's previous
        // transaction object.
        BaseTransaction baseTransaction = (BaseTransaction) Class.forName(
                transDef.getImplClass()).newInstance();
        baseTransaction.setTransactionStatus(status);
        status.m_aiTransaction = baseTransaction;
        baseTransaction.begin();
        // The start is recorded and the status listed only when begin leaves the count at exactly
        // 1; a start that takes the count to 2 or more adds nothing, so the list holds each status
        // once.
        if (status.m_transactionCount == 1) {
            TransactionMonitor.monitorTransactionStart("startTransaction",
                    status.m_startTime, System.currentTimeMillis());
            m_LeaveTransaction.add(status);
        }
    }

    public boolean isStartTransaction() {
        TransactionStatus status = getCurrentTransactionStatus();
        return status.isStartTransaction();
    }

    public void commitTransaction() throws Exception {
        TransactionStatus status = getCurrentTransactionStatus();
        if (status.isStartTransaction() == false) {
            Exception e = new Exception("在没有开始事务前不能提交事务");
            throw new Exception("在没有开始事务前不能提交事务", e);
        }
        try {
            status.getTransaction().commit();
        } catch (Exception e) {
            // A failed commit has rolled back its connections: the status leaves the list too.
            if (status.isStartTransaction() == false) {
                m_LeaveTransaction.remove(status);
            }
            throw e;
        }
        // A commit that leaves the status still started (an inner level) neither records nor
        // unlists; only the commit that ends it does both.
        if (status.isStartTransaction() == false) {
            TransactionMonitor.monitorTransactionCommit("commitTransaction",
                    status.m_startTime, System.currentTimeMillis());
            m_LeaveTransaction.remove(status);
        }
    }

    public void rollbackTransaction() throws Exception {
        TransactionStatus status = getCurrentTransactionStatus();
        // After a failed commit the transaction's own rollback returns quietly.
        if (status.isStartTransaction() == false && status.m_isCommitError == false) {
            Exception e = new Exception();
            throw new Exception(
                    "可能是：“提交失败后抛出异常导致的重复回滚”，或者“在没有开始事务前回滚事务”", e);
        }
        try {
            status.getTransaction().rollback();
        } finally {
            // In finally, so the status is unlisted even when rollback throws, as long as it is no
            // longer started.
            if (status.isStartTransaction() == false) {
                TransactionMonitor.monitorTransactionRollback(
                        "rollbackTransaction", status.m_startTime,
                        System.currentTimeMillis());
                m_LeaveTransaction.remove(status);
            }
        }
    }

    /**
     * 取当前事务的数据库连接，取到的数据库连接由事务代管提交和回滚
     */
    public Connection getConnection() throws SQLException {
        return getConnection(null);
    }

    public Connection getConnection(String sourceName) throws SQLException {
        TransactionStatus status = getCurrentTransactionStatus();
        // A null name becomes the status's actual default first and the center mapping is applied
        // after, so both explicit and default names pass through the mapping.
        if (sourceName == null)
            sourceName = status.getActualDefaultSourceName();
        sourceName = CenterDataSourceMapping.getDataSourceName(sourceName);
        if (status.isStartTransaction() == false) {
            if (isCanGetConnectionOnNoStartTransaction == false) {
                throw new SQLException("没有开始事务前不能获取数据库连接");
            } else {
                // An empty name here takes the default transaction's default data source, its
                // alias turned into the actual name, without going back through the center mapping.
                if (sourceName == null || sourceName.length() == 0) {
                    TransactionDefine define = TransactionConfigRuntime
                            .getInstance()
                            .getTransactionDefine(
                                    TransactionConfigRuntime.getInstance()
                                            .getDefaultTransaction());
                    sourceName = define.getActualDataSrcNameByAliasName(define.getDefalutDataSource());
                }
                Connection ret = DBConnection.wrap(status.m_dataSourceFactory
                        .getConnection(sourceName), null, sourceName);
                // Auto-commit is switched off and the connection is not stored in the status, so
                // the caller commits, rolls back and closes it.
                if (ret.getAutoCommit() == true) {
                    ret.setAutoCommit(false);
                }
                return ret;
            }
        }
        // Inside a transaction, the transaction object returns its cached connection for this
        // name, creating it on first use (see BaseTransaction.getConnection).
        return status.getTransaction().getConnection(sourceName);
    }

    /**
     * 按真实的数据源名称取数据库连接，不做数据源名称的映射
     */
    public Connection getConnectionByRealDataSourceName(String sourceName)
            throws SQLException {
        TransactionStatus status = getCurrentTransactionStatus();
        // Unlike getConnection, the given name reaches the factory or the transaction unchanged:
        // no center mapping, and no default substitution while a transaction is started.
        if (status.isStartTransaction() == false) {
            if (isCanGetConnectionOnNoStartTransaction == false) {
                throw new SQLException("没有开始事务前不能获取数据库连接");
            } else {
                if (sourceName == null || sourceName.length() == 0) {
                    TransactionDefine define = TransactionConfigRuntime
                            .getInstance()
                            .getTransactionDefine(
                                    TransactionConfigRuntime.getInstance()
                                            .getDefaultTransaction());
                    sourceName = define.getActualDataSrcNameByAliasName(define.getDefalutDataSource());
                }
                Connection ret = DBConnection.wrap(status.m_dataSourceFactory
                        .getConnection(sourceName), null, sourceName);
                if (ret.getAutoCommit() == true) {
                    ret.setAutoCommit(false);
                }
                return ret;
            }
        }
        return status.getTransaction().getConnection(sourceName);
    }

    /**
     * 取一个数据库连接，但不纳入该事务的代管，也就是说取到的数据库连接自己要负责提交和回滚
     */
    public Connection getNewConnection() throws SQLException {
        TransactionStatus status = getCurrentTransactionStatus();
        // Prefers the current status's actual default data source; with none, it takes the
        // independence transaction's default alias and translates it to its actual name.
        if (status.getActualDefaultSourceName() != null) {
            return getNewConnection(status.getActualDefaultSourceName());
        } else {
            String aliasDefaultName = TransactionConfigRuntime.getInstance()
                    .getIndenpendceTransactionDefine().getDefalutDataSource();
            String actDefaultName = TransactionConfigRuntime.getInstance()
                    .getIndenpendceTransactionDefine()
                    .getActualDataSrcNameByAliasName(aliasDefaultName);
            return getNewConnection(actDefaultName);
        }
    }

    public Connection getNewConnection(String sourceName) throws SQLException {
        // Taken straight from the factory with auto-commit off and never put in any status, so the
        // caller owns its commit, rollback and close.
        Connection conn = m_dataSourceFactory.getConnection(sourceName);
        if (conn.getAutoCommit() == true) {
            conn.setAutoCommit(false);
        }
        return DBConnection.wrap(conn, sourceName);
    }

    public void suspend() throws Exception {
        TransactionStatus status = getCurrentTransactionStatus();
        AIUserTransaction trans = null;
        // A status with no started transaction gets a transaction of the configured container
        // class attached, so resume later has a transaction object to call.
        if (status.isStartTransaction() == true) {
            trans = status.getTransaction();
        } else {
            trans = (BaseTransaction) Class.forName(
                    TransactionConfigRuntime.getInstance()
                            .getContainerImplclass()).newInstance();
            status.m_aiTransaction = trans;
            trans.setTransactionStatus(status);
        }
        // Saves per-thread values into the current status (see BaseTransaction.suspend) before a
        // fresh status is pushed over it.
        trans.suspend();
        TransactionStatus newStatus = new TransactionStatus();
        newStatus.m_dataSourceFactory = m_dataSourceFactory;
        if (log.isDebugEnabled()) {
            log.debug("挂起事务:" + status
                    + ":m_managerTransaction="
                    + status.m_managerTransaction);
        }
        transactionStatusStack.push(newStatus);
    }

    public void resume() throws Exception {
        // A size of 1 means only the base status remains, so there is no suspend to undo.
        if (transactionStatusStack.size() == 1) {
            throw new Exception("在调用resume之前没有调用suspend");
        }
        transactionStatusStack.pop();
        TransactionStatus status = getCurrentTransactionStatus();
        if (log.isDebugEnabled()) {
            log.debug("恢复事务:" + status
                    + ":m_managerTransaction="
                    + status.m_managerTransaction);
        }
        // Restores the values saved at suspend; the placeholder transaction that suspend attached
        // to an unstarted status is then dropped.
        status.getTransaction().resume();
        if (status.isStartTransaction() == false) {
            status.m_aiTransaction = null;
        }
    }

    public String debuger() {
        StringBuffer sb = new StringBuffer();
        // Works on an array snapshot, so the shared list may change while the text is built; an
        // entry that fails to format is logged and skipped.
        TransactionStatus list[] = (TransactionStatus[]) (TransactionStatus[]) m_LeaveTransaction
                .toArray(new TransactionStatus[0]);
        sb.append("未提交事务的总数量：" + list.length + "\n");
        for (int i = 0; i < list.length; i++) {
            try {
                sb
                        .append("没有提交的事务：")
                        .append(list[i])
                        .append("开始时间：")
                        .append(DataType.getAsDateTime(new Date(
                                list[i].m_startTime)));
                sb.append(BaseTransaction.getCallPath(list[i].m_addr)).append(
                        "\n");
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
            }
        }
        return sb.toString();
    }

    public MonitorItem[] getOpenTransaction() {
        TransactionStatus list[] = (TransactionStatus[]) (TransactionStatus[]) m_LeaveTransaction
                .toArray(new TransactionStatus[0]);
        MonitorItem ret[] = new MonitorItem[list.length];
        for (int i = 0; i < list.length; i++) {
            // The status's toString becomes the item id, the same text forceRollbackTransaction
            // matches against.
            ret[i] = new MonitorItem(list[i].toString(), list[i].m_startTime,
                    BaseTransaction.getCallPath(list[i].m_addr));
        }
        return ret;
    }

    public void forceRollbackTransaction(String classHashCode) throws Exception {
        TransactionStatus list[] = (TransactionStatus[]) (TransactionStatus[]) m_LeaveTransaction
                .toArray(new TransactionStatus[0]);
        for (int i = 0; i < list.length; i++) {
            // Case-insensitive match on toString; the inner loop rolls back until the status is no
            // longer started, unwinding any nested levels, and only the first match is handled.
            if (list[i].toString().equalsIgnoreCase(classHashCode)) {
                log.warn("通过控制台强制性关闭了事务：" + list[i].toString());
                while (list[i].isStartTransaction()) {
                    list[i].getTransaction().rollback();
                }
                m_LeaveTransaction.remove(list[i]);
                break;
            }
        }
    }

    /**
     * Counts listed statuses across all manager instances, because the list is static.
     */
    public static int getLeavTransaction() {
        return m_LeaveTransaction.size();
    }

    // //////////////////////////////直接切换连接池-start////////////////////////////////////
    /**
     * 在同一事务中如果要切换连接池连接,则需调用该方法
     *
     * @param newDataSource
     */
    public void suspendDataSource(String newDataSource) {
        TransactionStatus status = getCurrentTransactionStatus();
        status.suspendDataSource(newDataSource);
    }

    /**
     * 在同一事务中如果要切换连接池连接,则需调用该方法
     * @param newDataSource
     */
    public void setDataSource(String newDataSource) {
        TransactionStatus status = getCurrentTransactionStatus();
        // Overwrites the top status's default data source name directly; no call here restores the
        // previous name.
        status.setDefaultSourceName(newDataSource);
    }
    
    /**
     * 与suspendDataSource配对使用
     */
    public void resumeDataSource() {
        TransactionStatus status = getCurrentTransactionStatus();
        status.resumeDataSource();
    }

    public String getDefualtDataSourceOfCurrentTransaction() {
        TransactionStatus status = getCurrentTransactionStatus();
        return status.getDefaultSourceName();
    }

    public String getDefualtDataSourceByTransactionName(String transctionName)
            {
        // trim is used here, so a blank name also falls back to the default transaction.
        if (transctionName == null || transctionName.trim().length() == 0) {
            transctionName = TransactionConfigRuntime.getInstance()
                    .getDefaultTransaction();
        }
        TransactionDefine transDef = TransactionConfigRuntime.getInstance()
                .getTransactionDefine(transctionName);
        if (transDef == null) {
            // The name can still be null here only when the configured default transaction name is
            // itself null.
            if (transctionName == null) {
                throw new RuntimeException(
                        "没有在transaction.xml中配置缺省的事务名称");
            } else {
                throw new RuntimeException(
                        "没有在transaction.xml中配置事务名称" + transctionName);
            }
        }
        // Returns the define's default data source as configured, without alias-to-actual
        // translation.
        return transDef.getDefalutDataSource();
    }
    
    public String getCurrentTransactionName(){
    	TransactionStatus status = getCurrentTransactionStatus();
    	return status.m_transactionName;
    }
    // ////////////////////////////直接切换连接池-end//////////////////////////////////////

    public static boolean isTrace() {
        // These static helpers all go through the single trace manager created in the static
        // block.
        return traceManager.isTrace();
    }

    public static void printTraceInfo(String traceInfo) {
        traceManager.printTraceInfo(traceInfo);
    }

    public static ITraceManager getTrancManager() {
        return traceManager;
    }
}
