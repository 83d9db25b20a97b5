/*
 * Runs JTA global transactions by looking up a UserTransaction and a TransactionManager through
 * JNDI. The JNDI context and names come from the configured transaction name. All methods share
 * the per-transaction state in m_status: begin counts nesting levels and starts the global
 * transaction only at the outermost level when none is active yet, while commit and rollback
 * decrement the count and act only when it reaches zero. At zero they commit, roll back or mark
 * the global transaction, really close every DBConnection in the status map, check elapsed time
 * against warnTimeLong, and clear the status. suspend and resume park the thread's global
 * transaction in the status and restore it later through the TransactionManager.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransactionServer extends BaseTransaction
{

    private static transient Log log = LogFactory.getLog(TransactionServer.class);

    /**
     * Always answers true: work here is committed through the JTA global transaction, not through
     * local connection commits.
     */
    protected boolean isXATransaction()
    {
        return true;
    }

    /**
     * 开始一个事务
     */
    public void begin() throws NotSupportedException, SystemException
    {
        // 判断是否存在嵌套, 存在则输出警告信息
        if (this.m_status.isStartTransaction())
        {
            // Nesting is allowed, so this is only a warning; the stack captured in m_addr by the
            // outermost begin shows where that transaction was opened.
            log.warn("存在事务嵌套,上次调用地址：" + getCallPath(this.m_status.m_addr), new WarnException("存在事务嵌套"));
        }
        // Every begin raises the level, so each needs exactly one matching commit or rollback;
        // after two begins the count is 2, and only the second closing call does real work.
        this.m_status.m_transactionCount++;
        if (AITransactionManager.isTrace())
        {
            AITransactionManager.printTraceInfo("开始事务，事务层级：" + this.m_status.m_transactionCount);
        }
        // 判断事物的嵌套的层次
        if (this.m_status.m_transactionCount == 1)
        {
            // Only the outermost begin resets the per-transaction done code and operation time,
            // and records the start time and caller stack.
            ServiceManager.clearDoneCode();
            ServiceManager.clearOpDateTime();
            // This exception is never thrown; it only captures the current call stack for the
            // nesting warning.
            this.m_status.m_addr = new Exception();

            this.m_status.m_startTime = System.currentTimeMillis();
            // A fresh JNDI lookup happens on every outermost begin; a lookup failure surfaces as
            // SystemException.
            this.m_status.m_userTransaction = getUserTransaction();

            if (AITransactionManager.isTrace())
            {
                AITransactionManager.printTraceInfo("成功获得UserTransaction:" + this.m_status.m_userTransaction + "事务时候的状态："
                        + trasnferStatus(this.m_status.m_userTransaction.getStatus()));
            }
            // If the thread already runs inside a global transaction opened elsewhere, that
            // transaction is joined rather than started. m_isSelfStartTransaction then stays
            // false, so the outermost commit will not commit it.
            if (this.m_status.m_userTransaction.getStatus() == Status.STATUS_NO_TRANSACTION)
            {
                this.m_status.m_isSelfStartTransaction = true;
                if (AITransactionManager.isTrace())
                {
                    AITransactionManager.printTraceInfo("执行：m_userTransaction.begin()");
                }
                this.m_status.m_userTransaction.begin();
            }
        }
    }

    public void commit() throws javax.transaction.RollbackException, javax.transaction.HeuristicMixedException,
            javax.transaction.HeuristicRollbackException, SecurityException, IllegalStateException,
            javax.transaction.SystemException
    {
        // A commit with no open transaction is reported as RollbackException.
        if (this.m_status.isStartTransaction() == false)
        {
            throw new RollbackException("在没有开始事务前不能提交事务");
        }
        if (AITransactionManager.isTrace())
        {
            AITransactionManager.printTraceInfo("commit事务，事务层级：" + this.m_status.m_transactionCount);
        }
        // With two begins the count is 2; the inner commit leaves 1 and returns, and the outer
        // commit leaves 0 and carries on.
        this.m_status.m_transactionCount--;

        // 如果是嵌套的不提交，直接返回
        if (this.m_status.m_transactionCount > 0)
        {
            return;
        }

        // 判断当前事物的状态
        if (this.m_status.m_onlyRollback || this.m_status.m_userTransaction.getStatus() == Status.STATUS_MARKED_ROLLBACK)
        {
            // Example: the count drops from 1 to 0, goes back to 1 here, and the caller's rollback
            // then drops it to 0 and performs the real rollback.
            this.m_status.m_transactionCount++;// 如果提交错误，需要恢复层级，方可继续回滚
            throw new RollbackException("设置了事务只能回滚，该事务只能进行回滚操作:M_ONLYROLLBACK=" + this.m_status.m_onlyRollback + "  STATUS ="
                    + trasnferStatus(this.m_status.m_userTransaction.getStatus()));
        }
        // ex keeps only the latest failure, and earlier ones are only logged; wrapping with new
        // Exception(e) makes its message the cause's toString().
        Exception ex = null;
        try
        {
            // A joined transaction is left for its owner to finish, so only the connections are
            // closed.
            if (this.m_status.m_isSelfStartTransaction)
            {
                try
                {
                    if (AITransactionManager.isTrace())
                    {
                        AITransactionManager.printTraceInfo("提交事务" + this.m_status.m_userTransaction + ":状态："
                                + trasnferStatus(this.m_status.m_userTransaction.getStatus()));
                    }
                    // 提交事务
                    this.m_status.m_userTransaction.commit();
                    if (AITransactionManager.isTrace())
                    {
                        AITransactionManager.printTraceInfo("事务提交完成！");
                    }
                }
                catch (Throwable e)
                {
                    // A commit failure triggers an immediate rollback and sets m_isCommitError.
                    // That flag changes the cleanup in finally and lets the caller's later
                    // rollback end quietly.
                    ex = new Exception(e);
                    log.fatal("提交事务错误：" + e.getMessage(), e);
                    try
                    {
                        if (AITransactionManager.isTrace())
                        {
                            AITransactionManager.printTraceInfo("分布式环境下，提交失败，立即回滚.......");
                        }
                        log.fatal("分布式环境下，提交失败，立即回滚.......");
                        this.m_status.m_isCommitError = true;
                        m_status.m_userTransaction.rollback();
                    }
                    catch (Throwable et)
                    {
                        log.fatal("回滚事务错误：" + et.getMessage(), et);
                    }
                }

                // Cleared even after a failed commit, because the global transaction was already
                // committed or rolled back above.
                this.m_status.m_isSelfStartTransaction = false;
            }

            try
            {
                // Runs after the commit attempt, including a failed one, so no connection outlives
                // the global transaction.
                for (Iterator it = this.m_status.m_conn.values().iterator(); it.hasNext();)
                {
                    DBConnection conn = (DBConnection) it.next();
                    if (AITransactionManager.isTrace())
                    {
                        AITransactionManager.printTraceInfo("准备关闭连接：" + conn.toString() + " :状态：" + conn.isClosed());
                    }
                    // Real closes happen only here and in rollback, after the global transaction
                    // has ended. An exception from one close does not stop the loop and is
                    // reported after cleanup.
                    try
                    {
                        conn.realClose();// 调用真实的关闭连接,只有在事务级别的提交或者回滚的时候才调用
                        // realClose()
                    }
                    catch (Throwable e)
                    {
                        log.error("清除缓冲信息错误：", e);
                        ex = new Exception(e);
                    }
                }
            }
            catch (Throwable e)
            {
                log.error("清除缓冲信息错误：", e);
                ex = new Exception(e);
            }
        }
        finally
        {
            // Only the outermost begin sets m_startTime. Example: a start at 1000 ms and an end at
            // 7000 ms give 6000 ms, which is reported only if it exceeds warnTimeLong.
            if (this.m_status.m_startTime > 0)
            {
                if (AITransactionManager.isTrace())
                {
                    AITransactionManager.printTraceInfo("提交事务:事务处理时间:" + (System.currentTimeMillis() - this.m_status.m_startTime));
                }
                if (System.currentTimeMillis() - this.m_status.m_startTime > warnTimeLong)
                {
                    if (log.isDebugEnabled())
                    {
                        // The WarnException carries the stack of this commit, so the log shows
                        // where the slow transaction ended.
                        log.debug("事务处理时间过长，需要优化", new WarnException("事务处理时间过长，需要优化，耗时：" + (System.currentTimeMillis() - this.m_status.m_startTime)));
                    }
                    else if (log.isWarnEnabled())
                    {
                        log.warn(new WarnException("事务处理时间过长，需要优化，耗时：" + (System.currentTimeMillis() - this.m_status.m_startTime)));
                    }
                }
            }
            // The state is cleared and dropped after the outermost commit. After a failed commit
            // the status keeps its flag for the rollback that follows, which then clears it; the
            // closed connections leave it now.
            if (this.m_status.m_isCommitError)
            {
                this.m_status.m_conn.clear();
            }
            else
            {
                this.m_status.clear();
                this.m_status = null;
            }
        }
        // Raised after cleanup, so the state is reset even when the commit or a close failed; the
        // caller sees a SystemException rather than the original exception type.
        if (ex != null)
        {
            throw new SystemException(ex.getMessage());
        }
    }

    public void rollback() throws IllegalStateException, SecurityException, javax.transaction.SystemException
    {
        // 判断当前事物是否存在
        if (this.m_status.isStartTransaction() == false)
        {
            // A rollback with no open transaction is expected after a failed commit, which has
            // already rolled back, so it only clears the leftover status. Any other such rollback
            // also clears the status and is reported as misuse.
            if (this.m_status.m_isCommitError)
            {
                // 由於提交異常導致重複回滾
                log.warn("提交失败后抛出异常导致的重复回滚。。。。。。");
                if (this.m_status != null) this.m_status.clear();
                this.m_status = null;
                return;
            }
            if (this.m_status != null) this.m_status.clear();
            this.m_status = null;
            throw new IllegalStateException("在没有开始事务前不能回滚事务,可能是分布环境下提交事务失败导致的");
        }
        if (log.isDebugEnabled())
        {
            log.debug("rollback事务，事务层级：" + this.m_status.m_transactionCount);
        }
        // Example: at level 2 an inner rollback leaves 1 and only sets m_onlyRollback. The outer
        // commit then throws, and the outer rollback, reaching 0, does the real work.
        this.m_status.m_transactionCount--;

        // 如果是嵌套的不回滚，直接返回
        if (this.m_status.m_transactionCount > 0)
        {
            m_status.m_onlyRollback = true;
            return;
        }

        Exception ex = null;
        try
        {
            try
            {
                if (AITransactionManager.isTrace())
                {
                    AITransactionManager.printTraceInfo("回滚事务" + this.m_status.m_userTransaction + ":状态："
                            + trasnferStatus(this.m_status.m_userTransaction.getStatus()) + ":SelfStartTransaction="
                            + this.m_status.m_isSelfStartTransaction);
                }
                // Only a self-started transaction is rolled back here; a joined one is marked
                // rollback-only so that its owner cannot commit it.
                if (this.m_status.m_isSelfStartTransaction)
                {
                    m_status.m_userTransaction.rollback();
                    this.m_status.m_isSelfStartTransaction = false;
                }
                else
                {
                    m_status.m_userTransaction.setRollbackOnly();
                }
            }
            catch (Exception e)
            {
                ex = e;
                log.error("回滚事务错误：m_transactionCount=" + this.m_status.m_transactionCount + ":" + e.getMessage(), e);
            }
            // Connections are closed even when the rollback call above failed.
            try
            {
                for (Iterator it = this.m_status.m_conn.values().iterator(); it.hasNext();)
                {
                    DBConnection conn = (DBConnection) it.next();
                    try
                    {
                        conn.realClose();// 调用真实的关闭连接,只有在事务级别的提交或者回滚的时候才调用
                        // realClose()
                    }
                    catch (Exception e)
                    {
                        log.error("清除缓冲信息错误：", e);
                        // Unlike in commit, the exception is kept as it is, so the SystemException
                        // carries its own message.
                        ex = e;
                    }
                }
            }
            catch (Exception e)
            {
                log.error("清除缓冲信息错误：", e);
                ex = e;
            }
        }
        finally
        {
            if (this.m_status.m_startTime > 0)
            {
                if (AITransactionManager.isTrace())
                {
                    AITransactionManager.printTraceInfo("回滚事务:事务处理时间:" + (System.currentTimeMillis() - this.m_status.m_startTime));
                }
                if (System.currentTimeMillis() - this.m_status.m_startTime > warnTimeLong)
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("事务处理时间过长，需要优化", new WarnException("事务处理时间过长，需要优化，耗时：" + (System.currentTimeMillis() - this.m_status.m_startTime)));
                    }
                    else if (log.isWarnEnabled())
                    {
                        log.warn(new WarnException("事务处理时间过长，需要优化，耗时：" + (System.currentTimeMillis() - this.m_status.m_startTime)));
                    }
                }
            }
            // Rollback always clears and drops the status, unlike commit after a failure, which
            // keeps it for this method.
            this.m_status.clear();
            this.m_status = null;
        }
        if (ex != null)
        {
            throw new SystemException(ex.getMessage());
        }
    }

    /**
     * Sets both the local flag, which the outermost commit checks, and the global transaction's
     * mark, so the work cannot be committed from either side.
     */
    public void setRollbackOnly() throws IllegalStateException, SystemException
    {
        this.m_status.m_onlyRollback = true;
        this.m_status.m_userTransaction.setRollbackOnly();
    }

    public int getStatus() throws SystemException
    {
        // Returns a JTA Status constant; trasnferStatus turns it into a readable name.
        return this.m_status.m_userTransaction.getStatus();
    }

    public TransactionManager getTransactionManager() throws Exception
    {
        TransactionManager rtn = null;
        Context context = getContext();
        // Each call resolves the context and JNDI name anew, and lookup failures propagate
        // unwrapped.
        Object object = context.lookup(getTransactionManagerJNDIName());
        // narrow casts the looked-up object, which may be a remote stub, to the TransactionManager
        // interface.
        rtn = (TransactionManager) PortableRemoteObject.narrow(object, TransactionManager.class);
        if (log.isDebugEnabled())
        {
            log.debug("成功获得事务管理器");
        }
        return rtn;
    }

    /**
     * Unlike getTransactionManager, lookup or cast failures are logged and rethrown as
     * SystemException with the original message.
     */
    public UserTransaction getUserTransaction() throws SystemException
    {
        UserTransaction userTransaction = null;
        try
        {
            Context context = getContext();
            Object object = context.lookup(getUserTransactionJNDIName());
            userTransaction = (UserTransaction) PortableRemoteObject.narrow(object, UserTransaction.class);
            return userTransaction;
        }
        catch (Exception ex)
        {
            log.error(ex);
            throw new SystemException(ex.getMessage());
        }
    }

    /**
     * Under JTA the timeout applies to transactions that the current thread begins afterwards, not
     * to one already running.
     */
    public void setTransactionTimeout(int timeout) throws SystemException
    {
        this.m_status.m_userTransaction.setTransactionTimeout(timeout);
    }

    public void suspend() throws Exception
    {
        // The base class suspends first; then the thread's global transaction is detached and kept
        // for resume, and it is null when none was active.
        super.suspend();
        this.m_status.m_managerTransaction = getTransactionManager().suspend();
    }

    public void resume() throws Exception
    {
        super.resume();
        // Null means suspend found no global transaction, so only the base-class state is
        // restored.
        if (this.m_status.m_managerTransaction == null)
        {
            log.debug("外层不存在事务,直接返回...");
            return;
        }
        // A transaction marked rollback-only is handed to a vendor-specific forceResume method
        // through reflection when the manager's class name matches. Because those classes are
        // loaded by name, the code compiles without them.
        if (Status.STATUS_MARKED_ROLLBACK == m_status.m_managerTransaction.getStatus())
        {
            TransactionManager tm = getTransactionManager();
            if (tm.getClass().getName().equalsIgnoreCase("weblogic.transaction.ClientTransactionManager"))
            {
                Method tmpMethod = Class.forName("weblogic.transaction.ClientTransactionManager").getMethod("forceResume", new Class[] { Transaction.class });
                tmpMethod.invoke(tm, new Object[] { this.m_status.m_managerTransaction });
                return;
            }
            if (tm.getClass().getName().equalsIgnoreCase("instanceof weblogic.transaction.TransactionManager"))
            {
                Method tmpMethod = Class.forName("weblogic.transaction.TransactionManager").getMethod("forceResume", new Class[] { Transaction.class });
                tmpMethod.invoke(tm, new Object[] { this.m_status.m_managerTransaction });
                return;
            }
        }
        // This is another JNDI lookup; resume reattaches the parked transaction to this thread.
        getTransactionManager().resume(m_status.m_managerTransaction);
    }

    /**
     * Maps each JTA Status constant to its name for trace and error text; any other int, such as
     * 42, gets the fallback text.
     */
    public static String trasnferStatus(int status)
    {
        if (status == Status.STATUS_ACTIVE) return "STATUS_ACTIVE";
        if (status == Status.STATUS_MARKED_ROLLBACK) return "STATUS_MARKED_ROLLBACK";
        if (status == Status.STATUS_PREPARED) return "STATUS_PREPARED";
        if (status == Status.STATUS_COMMITTED) return "STATUS_COMMITTED";
        if (status == Status.STATUS_ROLLEDBACK) return "STATUS_ROLLEDBACK";
        if (status == Status.STATUS_UNKNOWN) return "STATUS_UNKNOWN";
        if (status == Status.STATUS_NO_TRANSACTION) return "STATUS_NO_TRANSACTION";
        if (status == Status.STATUS_PREPARING) return "STATUS_PREPARING";
        if (status == Status.STATUS_COMMITTING) return "STATUS_COMMITTING";
        if (status == Status.STATUS_ROLLING_BACK) return "STATUS_ROLLING_BACK";
        return "不确定的事务状态";
    }

    public Context getContext() throws Exception
    {
        // Uses the transaction name held in the status, falling back to the configured default
        // name.
        String tmpStransaction = this.m_status.m_transactionName;
        if (tmpStransaction == null) tmpStransaction = TransactionConfigRuntime.getInstance().getDefaultTransaction();
        TransactionDefine define = TransactionConfigRuntime.getInstance().getTransactionDefine(tmpStransaction);
        // With no context properties configured, the default InitialContext is used, built from
        // the environment's standard JNDI settings.
        if (define != null && define.getContextProperties() == null)
        {
            return new InitialContext();
        }
        TransactionDefine.PropertyEntry[] list = (TransactionDefine.PropertyEntry[]) (TransactionDefine.PropertyEntry[]) define.getContextProperties().toArray(
                new TransactionDefine.PropertyEntry[0]);
        // Each property entry becomes one environment pair, such as an entry named
        // java.naming.provider.url with its value; a repeated name keeps the last value.
        Hashtable p = new Hashtable();
        for (int i = 0; i < list.length; i++)
        {
            p.put(list[i].name, list[i].value);
        }
        return new InitialContext(p);
    }

    public String getTransactionManagerJNDIName()
    {
        // Resolved from configuration on every call, the same way as getContext, so a changed
        // transaction name takes effect on the next lookup.
        String tmpStransaction = this.m_status.m_transactionName;
        if (tmpStransaction == null) tmpStransaction = TransactionConfigRuntime.getInstance().getDefaultTransaction();
        TransactionDefine define = TransactionConfigRuntime.getInstance().getTransactionDefine(tmpStransaction);
        return define.getTransactionManagerJndi();
    }

    public String getUserTransactionJNDIName()
    {
        // Follows the same name resolution as getTransactionManagerJNDIName but returns the
        // UserTransaction JNDI name that begin uses.
        String tmpStransaction = this.m_status.m_transactionName;
        if (tmpStransaction == null) tmpStransaction = TransactionConfigRuntime.getInstance().getDefaultTransaction();
        TransactionDefine define = TransactionConfigRuntime.getInstance().getTransactionDefine(tmpStransaction);
        return define.getUsertransactionJndi();
    }

}
