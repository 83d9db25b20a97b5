package com.ai.appframe2.monitor.poster;

/**
 * A post service: receives the monitor records a filter kept (named by id in the rule config and
 * reached through ServiceFactory).
 */
public interface MonitorPostFactory {
	public void postRecordData(MonitorDataRawStruct[] datas) throws Exception;
}
