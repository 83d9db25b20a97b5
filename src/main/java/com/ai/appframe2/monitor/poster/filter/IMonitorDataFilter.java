package com.ai.appframe2.monitor.poster.filter;

import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;

/**
 * A filter the monitor records pass through (MonitorDataDealCenter); it hands what it keeps on.
 */
public interface IMonitorDataFilter {
	public void init(MonitorConfig monitorConfig);

	public void doFilter(MonitorDataRawStruct[] datas);

	public void destroy();
}
