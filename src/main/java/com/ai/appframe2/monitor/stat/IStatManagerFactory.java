package com.ai.appframe2.monitor.stat;

import java.util.TimerTask;

/**
 * The statistics of this node (StatManagerFactory.getInstance()).
 */
public interface IStatManagerFactory extends IStatManagerFactoryRemote {
	public IStatManager createStatManager(String statName, String statType, boolean aIsPermissionStop);

	public void removeStatManager(IStatManager statManager);

	public String getTransactionConnName();

	/**
	 * Queues a closed period for the persistence service.
	 */
	public void persistent(StatItem item);

	/**
	 * Runs task every period milliseconds on the statistics timer.
	 */
	public void addTimerTask(TimerTask task, long period);
}
