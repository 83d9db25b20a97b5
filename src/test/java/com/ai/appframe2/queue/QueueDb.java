package com.ai.appframe2.queue;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.module.ModuleFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Test helper: SQL on the default data source, in a transaction of its own. */
final class QueueDb {
	private QueueDb() {
	}

	/**
	 * Starts the modules as the program does, after a first connection: the queue threads then
	 * find the data source's pool built (two threads building it at once race on the schema script).
	 */
	static void startModules() throws Exception {
		ServiceManager.getDBSrcManager().getConnection("DEFAULT").close();
		ModuleFactory.initail();
	}

	static int update(String sql, Object... params) throws Exception {
		ServiceManager.getSession().startTransaction();
		try {
			PreparedStatement stmt = prepare(sql, params);
			int n = stmt.executeUpdate();
			stmt.close();
			ServiceManager.getSession().commitTransaction();
			return n;
		} catch (Exception ex) {
			ServiceManager.getSession().rollbackTransaction();
			throw ex;
		}
	}

	/** The first column of the first row. */
	static String query(String sql, Object... params) throws Exception {
		ServiceManager.getSession().startTransaction();
		try {
			PreparedStatement stmt = prepare(sql, params);
			ResultSet rs = stmt.executeQuery();
			String value = rs.next() ? rs.getString(1) : null;
			stmt.close();
			return value;
		} finally {
			ServiceManager.getSession().rollbackTransaction();
		}
	}

	static int count(String sql, Object... params) throws Exception {
		return Integer.parseInt(query(sql, params));
	}

	/** Task rows of a type that are not done yet. */
	static int waiting(String taskType) throws Exception {
		return count("SELECT COUNT(*) FROM QUEUE_SAMPLE_TASK WHERE TASK_TYPE = ? AND STATE = 'W'", taskType);
	}

	/** Adds queue ids 0..queues-1 and tasks firstId..firstId+tasks-1 of a task type. */
	static void seed(String taskType, int queues, long firstId, int tasks) throws Exception {
		for (int i = 0; i < queues; i++) {
			update("INSERT INTO QUEUE_SCHEDULE_LIST(TASK_ID, TASK_TYPE) VALUES (?, ?)", String.valueOf(i), taskType);
		}
		update("INSERT INTO QUEUE_SAMPLE_TASK(TASK_ID, TASK_TYPE) SELECT X, ? FROM SYSTEM_RANGE(?, ?)", taskType, firstId, firstId + tasks - 1);
	}

	/** Waits up to the given seconds for the condition. */
	static boolean await(int seconds, Check check) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			if (check.ok()) {
				return true;
			}
			Thread.sleep(50);
		}
		return check.ok();
	}

	interface Check {
		boolean ok() throws Exception;
	}

	private static PreparedStatement prepare(String sql, Object... params) throws Exception {
		Connection conn = ServiceManager.getSession().getConnection();
		PreparedStatement stmt = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			stmt.setObject(i + 1, params[i]);
		}
		return stmt;
	}
}
