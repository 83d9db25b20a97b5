/*
 * Runs the framework's transactions inside WebSphere by counting nested begins and doing real work
 * only at the outermost level. The outermost begin records the start time and call path. When the
 * container reports a global transaction id, it also calls preinvoke on the container's
 * TransactionControl and caches that control and its handle in two static maps keyed by the shared
 * m_status. The commit or rollback that brings the count to zero calls postinvoke with the cached
 * pair and really closes every connection in m_status.m_conn. It then removes the map entries and
 * clears the status. suspend and resume go through a JTA TransactionManager found by JNDI, using
 * context settings from the current transaction's definition.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransactionServerForWAS extends TransactionServer {

	private static transient Log log = LogFactory.getLog(TransactionServerForWAS.class);
	// 存储WAS的ExtensionHelper中的TransactionControl
	private static HashMap TransactionControl_Map = new HashMap();
	// 存储WAS的ExtensionHelper中的TxHandle
	private static HashMap TxHandle_Map = new HashMap();

	protected boolean isXATransaction() {
		return true;
	}

	public void begin() throws javax.transaction.NotSupportedException, javax.transaction.SystemException {
		// Nesting is only logged, never refused; the exception captured at the outer begin gives
		// the call path of where that transaction started.
		if (m_status.isStartTransaction()) {
			log.warn("存在事务嵌套,上次调用地址：" + getCallPath(m_status.m_addr), new WarnException("存在事务嵌套"));
		}

		// 仅最外层事务记录开始信息，并在WAS已有全局事务时启动WAS事务
		m_status.m_transactionCount++;
		// Example: an outer begin takes the count from 0 to 1 and runs this block; a nested begin
		// takes it to 2 and skips it, so start time and call path stay those of the outer call.
		if (m_status.m_transactionCount == 1) {
			ServiceManager.clearDoneCode();
			ServiceManager.clearOpDateTime();
			m_status.m_addr = new Exception();
			m_status.m_startTime = System.currentTimeMillis();

			if (isStartWASUserTransaction()) {
				// This flag is what makes the outermost commit or rollback run postinvoke on the
				// cached control and handle.
				m_status.m_isSelfStartTransaction = true;
				this.startWASTransaction();
			}
		}

	}

	// 提交时和关闭连接时只要有异常出现，都记录下来，在最后统一抛出SystemException
	public void commit() throws javax.transaction.RollbackException, javax.transaction.HeuristicMixedException, javax.transaction.HeuristicRollbackException, java.lang.SecurityException, java.lang.IllegalStateException, javax.transaction.SystemException {
		// Committing with no open transaction is reported as RollbackException.
		if (!m_status.isStartTransaction()) {
			throw new javax.transaction.RollbackException("在没有开始事务前不能提交事务");
		}

		// Example: at count 2 an inner commit leaves 1 and returns with nothing done; only the
		// call that reaches 0 commits and closes connections.
		m_status.m_transactionCount--;
		if (m_status.m_transactionCount > 0)
			return;

		if (m_status.m_onlyRollback) {
			// The count is put back to 1 before throwing, so the transaction still counts as open
			// and the caller's rollback takes the full outermost path.
			m_status.m_transactionCount++;
			throw new javax.transaction.RollbackException("设置了事务只能回滚，该事务只能进行回滚操作:M_ONLYROLLBACK="+m_status.m_onlyRollback);
		}

		Exception ex = null;
		try {
			if (m_status.m_isSelfStartTransaction) {// just the outer transaction
				try {
					commitWASTransaction();
				} catch (Throwable e) {
					ex = new Exception(e);
					log.fatal("提交事务错误：" + e.getMessage(), e);
					try {
						if (AITransactionManager.isTrace())
							AITransactionManager.printTraceInfo("分布式环境下，提交失败，立即回滚.......");
						log.fatal("分布式环境下，提交失败，立即回滚.......");
						// Setting this makes the finally block keep the status, and lets the
						// caller's later rollback, which finds the count already at 0, return
						// quietly instead of throwing.
						m_status.m_isCommitError = true;
						this.rollbackWASTransaction();// 要求防止重复回滚
					} catch (Throwable et) {
						// 回滚有异常，怎么办？回滚不能重复，也不能不回滚.
						log.fatal("回滚事务错误：" + et.getMessage(), et);
					}
				}
				m_status.m_isSelfStartTransaction = false;
			}

			// 关闭连接
			Iterator it;
			// Connections are closed after the WAS step whether or not it failed, and each one
			// gets realClose even if an earlier one threw.
			for (it = m_status.m_conn.values().iterator(); it.hasNext();) {
				try {
					DBConnection conn = (DBConnection) it.next();
					if (AITransactionManager.isTrace())
						AITransactionManager.printTraceInfo("准备关闭连接：" + conn.toString() + " :状态：" + conn.isClosed());
					conn.realClose();
				} catch (Throwable e) {
					log.error("清除缓冲信息错误：", e);
					// Only the last failure is kept, so a close error replaces a WAS commit error. A
					// connection that fails to close does not stop the loop.
					ex = new Exception(e);
				}
			}
		} finally {
			// m_startTime is set only by the outer begin; running longer than warnTimeLong logs a
			// WarnException, with its stack at debug level or as a plain warning otherwise.
			if (m_status.m_startTime > 0) {
				if (AITransactionManager.isTrace())
					AITransactionManager.printTraceInfo("提交事务:事务处理时间:" + (System.currentTimeMillis() - m_status.m_startTime));
				if (System.currentTimeMillis() - m_status.m_startTime > warnTimeLong) {
					if (log.isDebugEnabled()) {
						log.debug("事务处理时间过长，需要优化", new WarnException("事务处理时间过长，需要优化，耗时：" + (System.currentTimeMillis() - m_status.m_startTime)));
					} else if (log.isWarnEnabled()) {
						log.warn(new WarnException("事务处理时间过长，需要优化，耗时：" + (System.currentTimeMillis() - m_status.m_startTime)));
					}
				}
			}
			// 删除缓存的transaction与handle
			synchronized (TransactionControl_Map) {
				// Entries are removed on success and failure alike, under the same lock used when
				// they were added in startWASTransaction.
				TransactionControl_Map.remove(m_status);
				TxHandle_Map.remove(m_status);
			}
			// After a failed commit the status keeps its flag for the rollback that follows, which
			// then clears it; the closed connections leave it now.
			if (m_status.m_isCommitError) {
				m_status.m_conn.clear();
			} else {
				m_status.clear();
				m_status = null;
			}
		}

		// Thrown only after cleanup has run.
		if (ex != null) {
			// Only the kept failure's message is passed on; the original exception is not attached
			// as cause.
			throw new javax.transaction.SystemException(ex.getMessage());
		}
	}

	public void rollback() throws java.lang.IllegalStateException, java.lang.SecurityException, javax.transaction.SystemException {
		if (!m_status.isStartTransaction()) {
			// After a failed outermost commit the count is already 0, so the caller's rollback
			// lands here; the status is cleared and released rather than raising a second error.
			if (m_status.m_isCommitError) {
				// 可能是提交失败后回滚导致，如要抛异常，会导致事务又在回滚一次，因此消化掉这个异常
				log.warn("提交失败后抛出异常导致的重复回滚。。。。。。");
				if (m_status != null)
					m_status.clear();
				m_status = null;
				return;
			}

			if (m_status != null)
				m_status.clear();
			m_status = null;
			throw new java.lang.IllegalStateException("在没有开始事务前不能回滚事务,可能是分布环境下提交事务失败导致的");
		}

		if (log.isDebugEnabled())
			log.debug("rollback事务，事务层级：" + m_status.m_transactionCount);

		// Example: at count 2 an inner rollback leaves 1 and only marks rollback-only, so the
		// outer commit then throws RollbackException and the outer rollback does the real work.
		m_status.m_transactionCount--;
		if (m_status.m_transactionCount > 0) {
			m_status.m_onlyRollback = true;
			return;
		}

		Exception ex = null;
		try {
			try {
				// postinvoke runs only when the outer begin started the WAS transaction.
				if (m_status.m_isSelfStartTransaction)
					rollbackWASTransaction();
			} catch (Exception e) {
				ex = e;
				log.error("回滚事务错误：m_transactionCount=" + m_status.m_transactionCount + ":" + e.getMessage(), e);
			}

			Iterator it;
			// Every connection is closed even if the WAS step failed; a later close failure
			// replaces the earlier exception.
			for (it = m_status.m_conn.values().iterator(); it.hasNext();) {
				try {
					DBConnection conn = (DBConnection) it.next();
					conn.realClose();
				} catch (Exception e) {
					log.error("清除缓冲信息错误：", e);
					ex = e;
				}
			}
		} finally {
			if (m_status.m_startTime > 0) {
				if (AITransactionManager.isTrace())
					AITransactionManager.printTraceInfo("回滚事务:事务处理时间:" + (System.currentTimeMillis() - m_status.m_startTime));
				if (System.currentTimeMillis() - m_status.m_startTime > warnTimeLong) {
					if (log.isDebugEnabled()) {
						log.debug("事务处理时间过长，需要优化", new WarnException("事务处理时间过长，需要优化，耗时：" + (System.currentTimeMillis() - m_status.m_startTime)));
					} else if (log.isWarnEnabled()) {
						log.warn(new WarnException("事务处理时间过长，需要优化，耗时：" + (System.currentTimeMillis() - m_status.m_startTime)));
					}
				}
			}
			synchronized (TransactionControl_Map) {
				TransactionControl_Map.remove(m_status);
				TxHandle_Map.remove(m_status);
			}
			// Unlike commit, the status is always cleared and released here, even when a step
			// failed.
			m_status.clear();
			m_status = null;
		}
		if (ex != null) {
			throw new javax.transaction.SystemException(ex.getMessage());
		}
	}

	public void setRollbackOnly() throws java.lang.IllegalStateException, javax.transaction.SystemException {
		// The flag is read by the outermost commit, which then refuses to commit; clear() resets
		// it.
		m_status.m_onlyRollback = true;
	}

	public javax.transaction.TransactionManager getTransactionManager() throws Exception {
		javax.transaction.TransactionManager rtn = null;
		// The JNDI name and the naming environment both come from the current transaction's
		// definition.
		javax.naming.Context context = getContext();

		Object object = context.lookup(getTransactionManagerJNDIName());
		rtn = (javax.transaction.TransactionManager) javax.rmi.PortableRemoteObject.narrow(object, TransactionManager.class);

		if (log.isDebugEnabled())
			log.debug("成功获得事务管理器");
		return rtn;
	}
	
	private boolean isStartWASUserTransaction(){
		// Reflection keeps WebSphere types out of the compile; any lookup or invoke failure
		// becomes a RuntimeException, which reaches begin after the count was already raised.
		try {
			Context ctx = new InitialContext();
			Object extendedJTATransaction = ctx.lookup("java:comp/websphere/ExtendedJTATransaction");
			Method method = extendedJTATransaction.getClass().getMethod("getGlobalId", null);
			Object result = method.invoke(extendedJTATransaction, null);
			return result != null;
		} catch (Exception e) {
			throw new RuntimeException("获取WAS是否启动事务失败！", e);
		}		
	}
	
	private void startWASTransaction() {
		try {
			Context ctx = new InitialContext();
			Object extensionHelper = ctx.lookup("services:websphere/ExtensionHelper");
			Method getTransactionControl = extensionHelper.getClass().getMethod("getTransactionControl", null);
			Object transactionControl = getTransactionControl.invoke(extensionHelper, null);
			Method preinvoke = transactionControl.getClass().getMethod("preinvoke", null);
			// preinvoke returns the handle that postinvoke needs later, so both are cached against
			// the status object.
			Object txHandle = preinvoke.invoke(transactionControl, null);
			synchronized (TransactionControl_Map) {
				TransactionControl_Map.put(m_status, transactionControl);
				TxHandle_Map.put(m_status, txHandle);
			}
		} catch (Exception e) {
			throw new RuntimeException("启动WAS的ExtendedJTATransaction事务失败！", e);
		}
	}

	private void commitWASTransaction() {
		try {
			Object transactionControl;
			Object txHandle;
			synchronized (TransactionControl_Map) {
				transactionControl = TransactionControl_Map.get(m_status);
				txHandle = TxHandle_Map.get(m_status);
			}
			// The postinvoke parameter type is loaded by name; if no entry was cached, the
			// getClass call fails and is reported as a RuntimeException.
			Class txHandle_Class = Class.forName("com.ibm.ws.extensionhelper.TxHandle");
			Method postinvoke = transactionControl.getClass().getMethod("postinvoke", txHandle_Class);
			postinvoke.invoke(transactionControl, txHandle);
		} catch (Exception e) {
			throw new RuntimeException("提交WAS的ExtendedJTATransaction事务失败！", e);
		}
	}

	private void rollbackWASTransaction() {
		try {
			Object transactionControl;
			Object txHandle;
			synchronized (TransactionControl_Map) {
				transactionControl = TransactionControl_Map.get(m_status);
				txHandle = TxHandle_Map.get(m_status);
			}
			Class txHandle_Class = Class.forName("com.ibm.ws.extensionhelper.TxHandle");
			Method postinvoke = transactionControl.getClass().getMethod("postinvoke", txHandle_Class);
			postinvoke.invoke(transactionControl, txHandle);
		} catch (Exception e) {
			throw new RuntimeException("回滚WAS的ExtendedJTATransaction事务失败！", e);
		}
	}

	public void suspend() throws Exception {
		super.suspend();
		// The transaction returned by the JTA suspend is kept on the status for resume; JTA
		// returns null when the thread has none.
		m_status.m_managerTransaction = getTransactionManager().suspend();
	}

	public void resume() throws Exception {
		super.resume();
		if (m_status.m_managerTransaction == null) {
			log.debug("外层不存在事务,直接返回...");
			return;
		}

		// For an active saved transaction the manager's class name decides whether forceResume is
		// called by reflection; other managers and inactive transactions fall through to the
		// standard JTA resume.
		if (javax.transaction.Status.STATUS_ACTIVE == m_status.m_managerTransaction.getStatus()) {
			TransactionManager tm = getTransactionManager();
			// Weblogic的事务管理器使用forceResume恢复事务
			if (tm.getClass().getName().equalsIgnoreCase("weblogic.transaction.ClientTransactionManager")) {

				Method tmpMethod = Class.forName("weblogic.transaction.ClientTransactionManager").getMethod("forceResume", new Class[] { Transaction.class });

				tmpMethod.invoke(tm, new Object[] { m_status.m_managerTransaction });
				return;

			} else if (tm.getClass().getName().equalsIgnoreCase("instanceof weblogic.transaction.TransactionManager")) {

				Method tmpMethod = Class.forName("weblogic.transaction.TransactionManager").getMethod("forceResume", new Class[] { Transaction.class });

				tmpMethod.invoke(tm, new Object[] { m_status.m_managerTransaction });
				return;

			}
		}
		getTransactionManager().resume(m_status.m_managerTransaction);
	}

	public javax.naming.Context getContext() throws Exception {
		// With no transaction name set, the configured default transaction is used.
		String tmpStransaction = m_status.m_transactionName;
		if (tmpStransaction == null)
			tmpStransaction = TransactionConfigRuntime.getInstance().getDefaultTransaction();
		TransactionDefine define = TransactionConfigRuntime.getInstance().getTransactionDefine(tmpStransaction);

		// Without a definition or context properties a default InitialContext is returned;
		// otherwise each property entry becomes one entry in the environment table.
		if (define == null || define.getContextProperties() == null) {
			return new InitialContext();
		}

		TransactionDefine.PropertyEntry[] list = (TransactionDefine.PropertyEntry[])define.getContextProperties().toArray(new TransactionDefine.PropertyEntry[0]);
		Hashtable p = new Hashtable();
		for (int i = 0; i < list.length; i++) {
			p.put(list[i].name, list[i].value);
		}
		return new InitialContext(p);
	}

	public String getTransactionManagerJNDIName() {
		// The definition is chosen the same way as in getContext.
		String tmpStransaction = m_status.m_transactionName;
		if (tmpStransaction == null)
			tmpStransaction = TransactionConfigRuntime.getInstance().getDefaultTransaction();
		TransactionDefine define = TransactionConfigRuntime.getInstance().getTransactionDefine(tmpStransaction);
		return define.getTransactionManagerJndi();
	}

	public String getUserTransactionJNDIName() {
		String tmpStransaction = m_status.m_transactionName;
		if (tmpStransaction == null)
			tmpStransaction = TransactionConfigRuntime.getInstance().getDefaultTransaction();
		TransactionDefine define = TransactionConfigRuntime.getInstance().getTransactionDefine(tmpStransaction);
		return define.getUsertransactionJndi();

	}
}
