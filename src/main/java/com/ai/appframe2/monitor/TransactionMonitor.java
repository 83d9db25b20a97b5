package com.ai.appframe2.monitor;

import com.ai.appframe2.monitor.poster.MonitorDataDealCenter;

import java.util.List;

/**
 * Static facade that hands each event unchanged to MonitorDataDealCenter, with no filtering or
 * isMonitoring check here.
 */
public class TransactionMonitor {
	
	/**
	 * 支持事务监控
	 * @param statement
	 * @param runTime
	 * @param finishTime
	 */
	public static void monitorTransactionStart(String statement, long runTime,long finishTime){
		MonitorDataDealCenter.transactionMonitorStart(statement,runTime,finishTime);
	}
	
	/**
	 * SQL执行提交监控方法
	 * @param statement
	 * @param runTime
	 * @param finishTime
	 */
	public static void monitorTransactionCommit(String statement, long runTime,long finishTime){
		MonitorDataDealCenter.transactionMonitorCommit(statement,runTime,finishTime);
	}

	/**
	 * SQL执行回滚监控方法
	 * @param statement
	 * @param runTime
	 * @param finishTime
	 */
	public static void monitorTransactionRollback(String statement, long runTime,long finishTime){
		MonitorDataDealCenter.transactionMonitorRollback(statement,runTime,finishTime);
	}
	
	/**
	 * SQL执行监控方法
	 * @param statement
	 * @param runTime
	 * @param finishTime
	 * @param parameter
	 * @param executeNum
	 */
	public static void monitorSQL(String statement, long runTime,long finishTime, List parameter, int executeNum){
		// parameter and executeNum are passed through as given, including null.
		MonitorDataDealCenter.sqlMonitor(statement,runTime,finishTime, parameter, executeNum);
	}
}
