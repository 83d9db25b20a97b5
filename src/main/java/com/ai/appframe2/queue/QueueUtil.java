package com.ai.appframe2.queue;

/**
 * Data source names of the queue schedule tables.
 */
public class QueueUtil {
	private QueueUtil() {
	}

	/**
	 * The name a queue's schedule tables are reached by in the transaction: the configured data
	 * source, or null (the transaction's default data source) when none is configured.
	 */
	public static String getTransActionConnName(String aDataSource) {
		if (aDataSource == null || aDataSource.trim().length() == 0) {
			return null;
		}
		return aDataSource.trim();
	}

	/**
	 * The data source as shown over JMX: its name, or "" for the default data source.
	 */
	public static String getDataSourceInfo(String aDataSource) {
		String name = getTransActionConnName(aDataSource);
		return name == null ? "" : name;
	}
}
