package com.ai.appframe2.monitor.stat;

/**
 * Stores closed statistic periods (the service com.ai.monitor.monitor.StatPersistent).
 */
public interface IStatPersistent {
	public void save(StatItem[] items);
}
