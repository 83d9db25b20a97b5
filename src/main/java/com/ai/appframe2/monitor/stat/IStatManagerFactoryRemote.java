package com.ai.appframe2.monitor.stat;

/**
 * What the monitoring console does with the statistics of a node, locally or over JMX.
 */
public interface IStatManagerFactoryRemote {
	public String[] getStatNames();

	public StatItem[] getLastStatItems(String statName, int num);

	public boolean startStat(String statName);

	public boolean stopStat(String statName);

	public boolean setCapacity(String statName, int aCapacity);

	public boolean setPeriod(String statName, long aPeriod);

	public void setIsPersistent(boolean aIsPersistent);

	public boolean getIsPersistent();

	/**
	 * In seconds.
	 */
	public void setDefaultPeriod(long aPeriod);

	/**
	 * In seconds.
	 */
	public void setDefaultPersistentPeriod(long aPeriod);
}
