package com.ai.appframe2.monitor.poster;

/**
 * The plainest filter factory: every record is kept.
 */
public class MonitorFilterFactoryDemoImpl implements MonitorFilterFactory {
	public boolean judgeMonitorDataValid(MonitorDataRawStruct data) {
		return true;
	}
}
