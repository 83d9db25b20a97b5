package com.ai.appframe2.monitor.poster.filter;

import com.ai.appframe2.jmx.MBeanManager;

import java.util.ArrayList;
import java.util.List;

import javax.management.DynamicMBean;

/**
 * The filters that monitor records pass through, in the order they were added. A filter that is
 * an MBean (MonitorRuleFilter) is registered as AppframeMonitorRuleFilter:name=&lt;its name&gt;.
 */
public class MonitorRuleFilterManager {
	public static final String MBEAN_NAME_PRE = "AppframeMonitorRuleFilter:name=";

	private static List filters = new ArrayList();

	public static synchronized void addMonitorRuleFilter(IMonitorDataFilter filter) throws Exception {
		if (filter instanceof DynamicMBean) {
			MBeanManager.registerMBean(MBEAN_NAME_PRE + ((DynamicMBean) filter).getAttribute("name"), filter);
		}
		List tmp = new ArrayList(filters);
		tmp.add(filter);
		filters = tmp;
	}

	public static IMonitorDataFilter[] getMonitorRuleFilters() {
		List tmp = filters;
		return (IMonitorDataFilter[]) tmp.toArray(new IMonitorDataFilter[tmp.size()]);
	}
}
