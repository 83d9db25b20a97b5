package com.ai.monitor.trace.dbpersistence;

import com.ai.appframe2.common.ServiceManager;

import java.sql.Connection;
import java.util.Map;

/**
 * Reads MonitorDataBean rows (MONITOR_DATA) meeting a condition (:name parameters from the map)
 * on the connection of the current transaction, or of one of its own when none is open.
 */
public class MonitorDataEngine {
	private MonitorDataEngine() {
	}

	/**
	 * cols limits the columns read (null: all); startNum and endNum give the 1-based range of
	 * rows, -1 for no limit.
	 */
	public static MonitorDataBean[] getBeans(String[] cols, String condition, Map parameters,
			int startNum, int endNum, boolean isShowFK) throws Exception {
		return (MonitorDataBean[]) query(cols, condition, parameters, startNum, endNum, isShowFK, false);
	}

	public static int getBeansCount(String condition, Map parameters) throws Exception {
		return ((Integer) query(null, condition, parameters, -1, -1, false, true)).intValue();
	}

	private static Object query(String[] cols, String condition, Map parameters, int startNum,
			int endNum, boolean isShowFK, boolean count) throws Exception {
		boolean isStart = ServiceManager.getSession().isStartTransaction();
		if (!isStart)
			ServiceManager.getSession().startTransaction();
		try {
			Connection conn = ServiceManager.getSession().getConnection();
			try {
				if (count)
					return Integer.valueOf(ServiceManager.getDataStore().retrieveCount(conn,
							MonitorDataBean.getObjectTypeStatic(), condition, parameters, null));
				return ServiceManager.getDataStore().retrieve(conn, MonitorDataBean.class,
						MonitorDataBean.getObjectTypeStatic(), cols, condition, parameters,
						startNum, endNum, isShowFK, false, null);
			} finally {
				conn.close();
			}
		} finally {
			if (!isStart)
				ServiceManager.getSession().rollbackTransaction();
		}
	}
}
