/*
 * Accumulates call counts and timing for one statistic period, either for all calls or for the
 * calls from one parent. Success and fail calls pass their spend time to addTime, which keeps the
 * running sum, minimum and maximum. beyondNum has no adder here; StatManagerImpl raises it
 * directly through package access.
 */
package com.ai.appframe2.monitor.stat;

import java.io.Serializable;

/**
 * Counts and times of one statistic period, for all calls (the total) or for the calls from one
 * parent. Beyond counts calls slower than the statistic's normal time (StatManagerImpl).
 */
public class StatItemContainter implements Serializable {
	String parent;
	long fetNum;
	long sucessNum;
	long failNum;
	long spendTime;
	long beyondNum;
	long minTime;
	long maxTime;

	public StatItemContainter(String parent) {
		this.parent = parent;
	}

	public void addFetchNum(long num) {
		fetNum = fetNum + num;
	}

	public void addSuccessNum(long num, long aSpendTime) {
		addTime(aSpendTime);
		sucessNum = sucessNum + num;
	}

	public void addFailNum(long num, long aSpendTime) {
		addTime(aSpendTime);
		failNum = failNum + num;
	}

	private void addTime(long aSpendTime) {
		// The counts here are still the old ones, because both adders add the time before the
		// count, so the first timed call sets minTime; e.g. spends of 30 then 10 give min 10, max
		// 30 and spendTime 40.
		if (sucessNum + failNum == 0 || aSpendTime < minTime) {
			minTime = aSpendTime;
		}
		if (aSpendTime > maxTime) {
			maxTime = aSpendTime;
		}
		spendTime = spendTime + aSpendTime;
	}

	/**
	 * Overwrites every field of other, parent included, so other ends as a full copy of this
	 * period.
	 */
	public void copyTo(StatItemContainter other) {
		other.parent = parent;
		other.fetNum = fetNum;
		other.sucessNum = sucessNum;
		other.failNum = failNum;
		other.spendTime = spendTime;
		other.beyondNum = beyondNum;
		other.minTime = minTime;
		other.maxTime = maxTime;
	}

	public String getParent() {
		return parent;
	}

	public long getFetNum() {
		return fetNum;
	}

	public long getSucessNum() {
		return sucessNum;
	}

	public long getFailNum() {
		return failNum;
	}

	public long getSpendTime() {
		return spendTime;
	}

	public long getBeyondNum() {
		return beyondNum;
	}

	public long getMinTime() {
		return minTime;
	}

	public long getMaxTime() {
		return maxTime;
	}
}
