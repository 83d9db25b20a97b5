/*
 * Tracks one thread-level transaction as a nesting counter over a map of database connections held
 * in the inherited status object, and commits or rolls back every connection only when the
 * outermost level ends. begin raises the counter, and commit or rollback lower it. Inner levels
 * just return, though an inner rollback forces the outer end to roll back. At the outermost end
 * each connection is committed or rolled back, then closed, and the status is cleared and dropped.
 * getStatus derives a JTA status code from the rollback-only flag and the connection count.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;

import java.util.Iterator;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransactionLocal extends com.ai.appframe2.transaction.BaseTransaction{
    private static transient Log log = LogFactory.getLog(TransactionLocal.class);


    /** JTA extension of TransactionManager
     * Starts a transaction and associates it with the current thread.
     */
    public void begin()
        throws NotSupportedException, SystemException
    {
        if(m_status.isStartTransaction()){
        	// Nesting is allowed but logged; the exception saved by the first begin supplies the
        	// call path of the enclosing start.
        	log.error("存在事务嵌套,上次调用地址："+getCallPath(m_status.m_addr),new WarnException("存在事务嵌套"));
        }
        m_status.m_transactionCount++;
        if(AITransactionManager.isTrace()){
            AITransactionManager.printTraceInfo("开始事务，事务层级："+m_status.m_transactionCount);
        }
        // Per-transaction setup runs only at the outermost begin; e.g. begin then begin gives
        // counts 1 then 2, so done code, operation time, call-site marker and start time are set
        // once.
        if(m_status.m_transactionCount==1){//只有在开始一个新事务时执行此代码
            ServiceManager.clearDoneCode();
            ServiceManager.clearOpDateTime();
            // Created, not thrown, only so its stack trace records where the outer transaction
            // began.
            m_status.m_addr = new Exception();
        	m_status.m_startTime = System.currentTimeMillis();
        }
        

    }


    /** JTA extension of TransactionManager
     * Completes the current active transaction
     */
    public void commit()
        throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
               SecurityException, IllegalStateException, SystemException
    {
        if(!m_status.isStartTransaction()){
            throw new RollbackException("在没有开始事务前不能提交事务");
        }
        if(AITransactionManager.isTrace()){
            AITransactionManager.printTraceInfo("commit事务，事务层级："+m_status.m_transactionCount);
        }
        //事务层级减一
        m_status.m_transactionCount--;
        // An inner commit only lowers the level; connections stay open until the outermost commit
        // brings the count to zero.
        if(m_status.m_transactionCount>0){
            return;
        }
        // Set by an inner rollback or setRollbackOnly. The count is restored so the caller's
        // following rollback still sees a started transaction; e.g. begin, begin, inner rollback
        // (count 1, flag set), outer commit drops to 0, is raised back to 1 and throws, and the
        // outer rollback then rolls back.
        if(m_status.m_onlyRollback){
            m_status.m_transactionCount ++;
            throw new RollbackException("设置了事务只能回滚，该事务只能进行回滚操作");
        }
        try{
            //1.1 如果可提交连接数大于1 判断连接是否可用
            if(m_status.m_conn.size()>1){
                DBConnection conn;
                Iterator it = m_status.m_conn.values().iterator();
                while(it.hasNext()){
                    conn = (DBConnection)it.next();
                    conn.judgeConnAvailable();
                }
            }

            //1.2 提交事务的所有连接，并关闭连接
            DBConnection conn;
            Iterator it = m_status.m_conn.values().iterator();
            while(it.hasNext()){
                conn = (DBConnection)it.next();
                conn.realCommit();
                if(AITransactionManager.isTrace()){
                    AITransactionManager.printTraceInfo("连接事务提交："+conn.toString());
                }
                conn.realClose();
            }
        }catch(Exception e){
            log.error(e.getMessage(),e);
            // Recorded so that the rollback the caller issues after this failure can finish
            // quietly instead of raising an error.
            m_status.m_isCommitError=true;
            //2.1 如果提交事务失败，各个连接回滚操作
            DBConnection conn;
            Iterator it = m_status.m_conn.values().iterator();
            while(it.hasNext()){
                conn = (DBConnection)it.next();
                try {
                    conn.realRollback();
                    conn.realClose();
                }
                catch (Throwable et) {
                	log.fatal("回滚事务错误："+et.getMessage(),et);
                    //2.2清除缓存中的连接
                    try {
                        ServiceManager.getDBSrcManager().
                        removeConnectionFromcache(conn.
                            getDataSourceName(),
                            conn.getRealConnection());
                        conn.removeCache();
                        log.error("将连接从连接池中清除数据库连接......");
                    }
                    catch (Throwable tt) {
                        log.error(tt);
                    }
                }
            }
            // The closed connections leave the status, so the next transaction opens its own.
            m_status.m_conn.clear();
            // The status stays in place with the error flag set, so the caller's rollback is what
            // releases it.
            throw new RollbackException(e.getMessage());
        }

        //效率监控
        if(AITransactionManager.isTrace()){
            AITransactionManager.printTraceInfo("提交事务:事务处理时间:"+(System.currentTimeMillis() - m_status.m_startTime));
        }
        
        //移除事务本地变量
        m_status.clear();
        // The status is cleared and released only after every connection has committed and closed.
        m_status = null;
    }


    /**
     * JTA extension of TransactionManager
     * Rolls back the current active transaction
     */
    public void rollback()
        throws IllegalStateException, SecurityException, SystemException
    {
        if(!m_status.isStartTransaction()){
            // Reached after an outermost commit failed: its connections were already rolled back
            // and closed, so only the status is released.
            if(m_status.m_isCommitError){
                if(AITransactionManager.isTrace()){
                    AITransactionManager.printTraceInfo("提交失败后抛出异常导致的重复回滚。。。。。。");
                }
                if(m_status != null){
                	m_status.clear();
                }
                m_status = null;
                return;
            }else{
                if(m_status != null){
                	m_status.clear();
                }
                m_status = null;
                throw new IllegalStateException("在没有开始事务前不能回滚事务");
            }
        }
        if(AITransactionManager.isTrace()){
            AITransactionManager.printTraceInfo("rollback事务，事务层级："+m_status.m_transactionCount);
        }
        //事务层级减一
        m_status.m_transactionCount--;
        // An inner rollback cannot undo shared connections alone, so it marks the whole
        // transaction rollback-only and leaves the work to the outermost commit or rollback.
        if(m_status.m_transactionCount>0){
            m_status.m_onlyRollback = true;
            return;
        }
        Throwable ex = null;
        try{
	        //1.1 回滚事务
	        DBConnection conn;
	        Iterator it = m_status.m_conn.values().iterator();
	        while(it.hasNext()){
	            conn = (DBConnection)it.next();
	            try {
	                conn.realRollback();
	                conn.realClose();
	            }
	
	            //1.2 清除缓存中的连接
	            catch (Throwable e) {
	            	// Only the last failure is kept; every connection is still attempted, and this
	            	// message is rethrown after cleanup.
	            	ex = e;
	                log.error("回滚连接错误:"+e.getMessage());
	                try {
	                    ServiceManager.getDBSrcManager().
	                        removeConnectionFromcache(conn.
	                        getDataSourceName(),
	                                                  conn.getRealConnection());
	                    conn.removeCache();
	                    log.error("将连接从连接池中清除数据库连接......");
	                }
	                catch (Throwable t) {
	                    log.error(t);
	                }
	            }
	        }
        }finally{
	        //效率监控
	        if(AITransactionManager.isTrace()){
	            // Runs in finally so the status is cleared even if a rollback step throws; the
	            // elapsed time uses the start time set by the outermost begin.
	            AITransactionManager.printTraceInfo("回滚事务:事务处理时间:"+(System.currentTimeMillis() - m_status.m_startTime));
	        }
	        //移除事务本地变量
	        m_status.clear();
	        m_status = null;
        }
        // Raised only after the status is released, so a failure here leaves no transaction
        // behind.
        if(ex!=null){
            throw new SystemException(ex.getMessage());
        }

    }

    /**
     * JTA extension of TransactionManager
     */
    public void setRollbackOnly()
        throws IllegalStateException, SystemException
    {
        //此时事务不会提交，只能回滚
        m_status.m_onlyRollback = true;
    }



    /** JTA extension of TransactionManager
     * Returns the status of the current transaction associated with
     * the thread.
     */
    public int getStatus()
        throws SystemException
    {
        //事务只能回滚
        if(m_status.m_onlyRollback)
            return Status.STATUS_MARKED_ROLLBACK;
        //事务没有被初始化过
        if(m_status.m_conn.size()==0){
            // No enlisted connections is reported as no transaction, even after begin.
            return Status.STATUS_NO_TRANSACTION;
        }

        //事务处于活动状态
        return Status.STATUS_ACTIVE;
    }


    /** JTA extension of TransactionManager
     * Modifies the value of the transaction timeout for transactions started by
     * the calling thread with the begin method.
     */
    public void setTransactionTimeout(int timeout)
        throws SystemException
    {
        // Timeouts are ignored; the call only logs.
        log.info("没有实现方法：setTransactionTimeout");
    }

    /**
     * Marks this as a local, non-XA transaction in which each connection is committed on its own.
     */
    protected boolean isXATransaction(){
        return false;
    }
}
