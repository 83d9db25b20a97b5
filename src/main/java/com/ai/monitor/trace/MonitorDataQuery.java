package com.ai.monitor.trace;

import com.ai.monitor.trace.dbpersistence.IMonitorDataValue;

import java.util.Map;

/**
 * Reads the stored call records (MONITOR_DATA): a page of rows, their count, and the calls of one
 * request as a tree.
 */
public interface MonitorDataQuery {
	public IMonitorDataValue[] getMonitorData(String[] columns, String where,
			Map bindParams, int startNum, int endNum, boolean retrieveChild,
			String[] childRetrieveBeanNames) throws Exception;

	public int getMonitorDataCount(String where, Map parameter,
			String[] childRetrieveBeanNames) throws Exception;

	public IMonitorDataValue[] getMonitorDataDetail(String[] columns,
			String where, Map bindParams, int startNum, int endNum,
			boolean retrieveChild, String[] childRetrieveBeanNames)
			throws Exception;
}
