package com.ai.appframe2.monitor.poster;

import com.ai.appframe2.monitor.CallInfo;
import com.ai.appframe2.monitor.CallManager;
import com.ai.appframe2.monitor.MonitorUtil;
import com.ai.appframe2.monitor.poster.filter.IMonitorDataFilter;
import com.ai.appframe2.monitor.poster.filter.MonitorRuleFilterManager;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Takes the transaction, SQL and service-call records of this thread and passes each through the
 * configured filters (MonitorRuleFilterManager), unless the thread is not monitored
 * (MonitorUtil.isMonitoring). Its logger is the SQL log: at DEBUG it prints every statement.
 */
public class MonitorDataDealCenter {
	private static transient Log log = LogFactory.getLog(MonitorDataDealCenter.class);

	public static void transactionMonitorStart(String statement, long runTime, long finishTime) {
		deal(statement, MonitorDataRawStruct.TYPE_TRANSACTION, "START", runTime, finishTime, null);
	}

	public static void transactionMonitorCommit(String statement, long runTime, long finishTime) {
		deal(statement, MonitorDataRawStruct.TYPE_TRANSACTION, "COMMIT", runTime, finishTime, null);
	}

	public static void transactionMonitorRollback(String statement, long runTime, long finishTime) {
		deal(statement, MonitorDataRawStruct.TYPE_TRANSACTION, "ROLLBACK", runTime, finishTime, null);
	}

	/**
	 * A SQL statement: logged at DEBUG and passed to the filters.
	 */
	public static void sqlMonitor(String statement, long runTime, long finishTime, List parameter, int executeNum) {
		if (log.isDebugEnabled()) {
			log.debug(statement + " " + parameter + " executeNum=" + executeNum + " " + (finishTime - runTime) + "ms");
		}
		deal(statement, MonitorDataRawStruct.TYPE_SQL, "EXECUTE", runTime, finishTime,
				parameter == null ? null : parameter.toArray());
	}

	private static void deal(String statement, String type, String handleType, long runTime, long finishTime, Object[] args) {
		if (MonitorUtil.isMonitoring() && MonitorRuleFilterManager.getMonitorRuleFilters().length > 0) {
			CallInfo callInfo = new CallInfo(statement, CallManager.peekCall());
			callInfo.setMonitorDataType(type);
			deal(new MonitorDataRawStruct(CallManager.getClientInfo(), callInfo, runTime, finishTime, args, handleType, null));
		}
	}

	/**
	 * Hands one record to every filter; a filter that fails is logged and the others still run.
	 * What the filters and their post services do meanwhile (service calls, SQL) is not monitored.
	 */
	public static void deal(MonitorDataRawStruct data) {
		if (!MonitorUtil.isMonitoring()) {
			return;
		}
		MonitorUtil.setMonitoring(false);
		try {
			IMonitorDataFilter[] filters = MonitorRuleFilterManager.getMonitorRuleFilters();
			for (int i = 0; i < filters.length; i++) {
				try {
					filters[i].doFilter(new MonitorDataRawStruct[] { data });
				} catch (Throwable ex) {
					log.error("monitor filter failed: " + ex.getMessage(), ex);
				}
			}
		} finally {
			MonitorUtil.setMonitoring(true);
		}
	}
}
