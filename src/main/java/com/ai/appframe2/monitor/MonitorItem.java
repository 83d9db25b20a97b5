package com.ai.appframe2.monitor;

import java.io.Serializable;

/**
 * One open transaction or connection as a monitor lists it: its key, start time and the place
 * (call path) it was opened from.
 */
public class MonitorItem implements Serializable {
	public String m_statement;
	public long m_startTime;
	public String m_addr;

	public MonitorItem(String statement, long startTime, String addr) {
		m_statement = statement;
		m_startTime = startTime;
		m_addr = addr;
	}
}
