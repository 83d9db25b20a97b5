package com.ai.appframe2.monitor.stat;

/**
 * The statistics of one statement (or queue): counts and times per period, a bounded history of
 * the closed periods, and a running total.
 */
public interface IStatManager {
	public String getName();

	public String getType();

	public void start();

	public void stop();

	/**
	 * Length of a period in milliseconds.
	 */
	public void setPeriod(long aPeriod);

	/**
	 * How many closed periods the history keeps.
	 */
	public void setCapacity(int aCapacity);

	public void addFetchNum(long num, String parent);

	public void addSuccessNum(long num, long aSpendTime, String parent);

	public void addFailNum(long num, long aSpendTime, String parent);

	/**
	 * Everything counted since the statistic was created.
	 */
	public StatItem getTotalStatItem();

	/**
	 * The closed periods of the history, oldest first.
	 */
	public StatItem[] getStatItems();

	/**
	 * The last num closed periods, oldest first.
	 */
	public StatItem[] getLastStatItems(int num);
}
