/*
 * Loads the transaction configuration once per JVM and indexes its transaction definitions by
 * name. The single instance is built lazily with double-checked locking over a volatile field.
 * initial reads the configuration from the project config kind "transactionlist" first and falls
 * back to the file transaction.xml. Lookups return the parsed TransactionDefine, or null for a
 * name not configured.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.ProConfigManager;
import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 运行时事务配置管理器，此类加载了事务配置
 */
public class TransactionConfigRuntime extends TransactionConfig {
	private static transient Log log = LogFactory
			.getLog(TransactionConfigRuntime.class);
	protected static String TRANSACTION_FILE_NAME = "transaction.xml";
	protected static String TRANSACTION_ITEM = "transactionlist";

	protected static volatile TransactionConfigRuntime m_instance;
	protected Map m_transactions = new HashMap();

	public TransactionConfigRuntime(InputStream in) throws Exception {
		super(in);
		// Indexes the list parsed by the parent constructor by name; a later definition with a
		// duplicate name replaces the earlier one.
		for (int i = 0; i < transactions.size(); i++) {
			TransactionDefine entry = (TransactionDefine) transactions.get(i);
			m_transactions.put(entry.getName(), entry);
		}
	}

	public static TransactionConfigRuntime getInstance() {
		// Lock-free fast path; the volatile field makes a fully built instance visible to other
		// threads.
		if (m_instance != null) {
			return m_instance;
		}
		return initial();
	}

	private static synchronized TransactionConfigRuntime initial() {
		if (m_instance == null) {
			try {
				InputStream in = null;
				try {
					in = ProConfigManager.getConfigKind(TRANSACTION_ITEM);
				} catch (Throwable e) {
					in = null;
					// A failure here is logged and treated as not configured, so the file fallback
					// still runs.
					log.error(e.getMessage());
				}
				if (in == null) {
					in = AIRootConfig.getConfigInfo(TRANSACTION_FILE_NAME);
				}
				if (in == null) {
					throw new RuntimeException(
							"项目配置文件中没有配置transactionlist，也没有找到配置文件："
									+ TRANSACTION_FILE_NAME);
				}
				m_instance = new TransactionConfigRuntime(in);
			} catch (Exception e) {
				// Checked exceptions are wrapped and runtime ones rethrown as they are; m_instance
				// stays null, so the next getInstance tries again.
				if (e instanceof RuntimeException) {
					throw (RuntimeException) e;
				}
				throw new RuntimeException(e);
			}
		}
		return m_instance;
	}

	/**
	 * Loads the configuration and prints it as XML to standard output.
	 */
	public static void main(String[] args) throws Exception {
		TransactionConfigRuntime config = TransactionConfigRuntime.getInstance();
		StringWriter writer = new StringWriter();
		XmlUtil.writerXml(writer, config.createElement());
		System.out.println(writer.toString());

	}

	public TransactionDefine getTransactionDefine(String name) {
		// Returns null for an unknown name; startTransaction checks for that and throws.
		return (TransactionDefine) m_transactions.get(name);
	}

	public TransactionDefine getIndenpendceTransactionDefine() {
		return getTransactionDefine(this.getIndependenceTransaction());
	}

}
