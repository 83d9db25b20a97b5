package com.ai.appframe2.monitor.poster;

/**
 * Judges whether a monitor record is worth keeping.
 */
public interface MonitorFilterFactory {
	public boolean judgeMonitorDataValid(MonitorDataRawStruct data);
}
