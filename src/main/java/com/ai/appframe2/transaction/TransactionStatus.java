/*
 * Holds the state of one transaction: the nesting count, rollback-only and commit-error flags,
 * start time and call path, the open connections in m_conn, and the current data source name. Data
 * source names are stored as actual names, mapped from aliases through the transaction definition,
 * and getDefaultSourceName maps them back to alias form. A stack saves earlier names during
 * temporary switches. reset really closes the connections, while clear only forgets state.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.common.DataSourceFactory;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.transaction.Transaction;
import javax.transaction.UserTransaction;

public class TransactionStatus {
	protected Map m_conn = new HashMap(); // 加速检索连接.

	private String m_defaultSourceName; // 默认数据源
	/**
	 * Holds the earlier names pushed by suspendDataSource; clear does not empty it.
	 */
	private Stack m_sourceStack = new Stack(); // 堆栈数据源名称

	protected DataSourceFactory m_dataSourceFactory; // ai框架的数据源对象

	protected String m_transactionName; // 事务名称
	/**
	 * Nesting depth; isStartTransaction is true only while it is above 0.
	 */
	protected int m_transactionCount = 0; // 事务进行计数
	protected boolean m_onlyRollback = false;
	protected Exception m_addr; // 开始事务时记录的异常地址
	protected long m_startTime; // 事务开始的时间

	protected UserTransaction m_userTransaction = null;
	protected boolean m_isSelfStartTransaction = false; // 是否是本存取服务启动的事务
	protected boolean m_isCommitError = false; // 用于标记在提交事务失败的情况下，重复回滚事务的异常消化

	protected Transaction m_managerTransaction = null;// 挂起时保存的外层事务
	protected AIUserTransaction m_aiTransaction = null;

	protected Long m_doneCode;
	protected Timestamp m_doneDate;

	public TransactionStatus() {

	}

	/**
	 * Closes every held connection. A failure does not stop the loop, the map is always cleared, and
	 * only the first failure's message is kept.
	 */
	public void reset() throws Exception {

		try {
			Exception err = null;
			for (Iterator it = m_conn.values().iterator(); it.hasNext();) {
				DBConnection conn = (DBConnection) it.next();
				try {
					conn.realClose();
				} catch (Exception ce) {
					if (err == null)
						err = ce;
				}
			}
			if (err != null)
				throw err;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			m_conn.clear();
		}

	}

	public AIUserTransaction getTransaction() {
		return m_aiTransaction;
	}

	public void clear() {
		// Connections are only forgotten here, not closed; m_startTime, m_dataSourceFactory and
		// the source stack are left untouched.
		m_conn.clear();
		m_userTransaction = null;
		m_transactionCount = 0;
		m_onlyRollback = false;
		m_addr = null;
		m_isSelfStartTransaction = false;
		m_isCommitError = false;

		m_managerTransaction = null;
		m_aiTransaction = null;
		
		m_doneCode = null;
		m_doneDate = null;
		
		m_transactionName = null;
		m_defaultSourceName = null;
	}

	public boolean isStartTransaction() {
		return m_transactionCount > 0 ? true : false;
	}

	/**
	 * 临时切换事务所使用的事务数据源<br>
	 * 请注意: 切换数据源的方法必须与恢复数据源的方法 配合使用，否则会出现不可预料的错误<br>
	 * 即调用suspendDataSource(String newDataSource) 必须与<br>
	 * resumeDataSource()放到同一个try finally中使用,保证切换成功能够切换 回来.<br>
	 * 
	 * @category 临时切换事务所使用的事务数据源
	 */
	public void suspendDataSource(String newDataSource) {
		// A null current name is taken as no transaction started.
		if (m_defaultSourceName == null)
			throw new RuntimeException("在开始事务前不能修改当前数据源");
		// Example: with default A, suspendDataSource(B) pushes A and sets B, or B's actual name if
		// B is an alias; resumeDataSource then pops A back.
		m_sourceStack.push(m_defaultSourceName);
		
		String actNewDataSource = TransactionConfigRuntime.getInstance().getTransactionDefine(m_transactionName).getActualDataSrcNameByAliasName(newDataSource);
		if (actNewDataSource != null) {
			m_defaultSourceName = actNewDataSource;
		} else {
			m_defaultSourceName = newDataSource;
		}
	}

	/**
	 * 恢复切换前的默认数据源，与suspendDataSource(String newDataSource)配合使用<br>
	 * 
	 * @category 恢复原有的默认数据源
	 */
	public void resumeDataSource() {
		if (m_defaultSourceName == null)
			throw new RuntimeException("在开始事务前不能修改当前数据源");
		// Pops must match earlier pushes; an empty stack means there was no earlier switch.
		if (m_sourceStack.size() == 0)
			throw new RuntimeException("在调用resumeDataSource之前没有调用suspendDataSource");
		String s = (String) m_sourceStack.pop();
		m_defaultSourceName = s;
	}

	public String getDefaultSourceName() {
		TransactionDefine define = TransactionConfigRuntime.getInstance().getTransactionDefine(m_transactionName);
		// Returns null when the transaction name has no definition; otherwise the alias of the
		// stored actual name, or the name itself when it has no alias.
		if(define == null) return null;
		String aliasDefaultDataSource = define.getAliasDataSrcNameByActualName(m_defaultSourceName);
		if (aliasDefaultDataSource != null) {
			return aliasDefaultDataSource;
		}
		return m_defaultSourceName;
	}
	
	public String getActualDefaultSourceName() {
		return m_defaultSourceName;
	}

	public void setDefaultSourceName(String defaultSourceName) {
		// An alias is stored as its actual name; a name with no mapping is stored as given.
		String actDefaultDataSource = TransactionConfigRuntime.getInstance().getTransactionDefine(m_transactionName).getActualDataSrcNameByAliasName(defaultSourceName);
		if (actDefaultDataSource != null) {
			m_defaultSourceName = actDefaultDataSource;
		} else {
			m_defaultSourceName = defaultSourceName;
		}
	}
}
