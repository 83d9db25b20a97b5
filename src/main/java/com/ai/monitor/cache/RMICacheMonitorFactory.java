package com.ai.monitor.cache;

import com.ai.appframe2.common.CacheMonitor;
import com.ai.appframe2.common.ServiceManager;
import com.ai.monitor.RMIClientManager;

/**
 * The cache monitor of a server: the local cache manager for a blank URL, otherwise an
 * RMICacheMonitor over the server's cached JMX connection.
 */
public class RMICacheMonitorFactory {
	private RMICacheMonitorFactory() {
	}

	public static CacheMonitor getInstance(String rmiUrl) {
		if (rmiUrl == null || rmiUrl.trim().length() == 0) {
			return ServiceManager.getCacheManager();
		}
		return new RMICacheMonitor(RMIClientManager.getMBeanServer(rmiUrl));
	}
}
