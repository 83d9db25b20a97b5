/*
 * Keeps a per-period StatItem and a running total for one named statistic. The constructor builds
 * the total and calls start, which opens the current item and hands rollTask to the factory's
 * timer. Each run of rollTask closes current, appends it to the bounded history, passes it to the
 * factory's persistence and opens the next item. After stop, current is null and the add methods
 * do nothing. Every method that touches the items is synchronized on this instance, so timer runs
 * and counting calls never interleave.
 */
package com.ai.appframe2.monitor.stat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;

/**
 * The statistics of one statement. Counting starts on creation. Every period the open item is
 * closed: it goes into the history (the oldest dropped beyond the capacity) and to the factory's
 * persistence, and a new item opens. Calls slower than the normal time count as beyond.
 */
public class StatManagerImpl implements IStatManager {
	public static final int DEFAULT_CAPACITY = 60;

	private String name;
	private String type;
	private long period;
	private long normalSpendTime;
	/** Whether the statistic may be dropped when idle. */
	private boolean isPermissionStop;
	/**
	 * The most closed periods history keeps; trim enforces it after every append and every change.
	 */
	private int capacity = DEFAULT_CAPACITY;

	private StatItem total;
	private StatItem current;
	private LinkedList history = new LinkedList();
	private TimerTask rollTask;

	public StatManagerImpl(String name, String type, long period, long normalSpendTime, boolean isPermissionStop) {
		this.name = name;
		this.type = type;
		this.period = period;
		this.normalSpendTime = normalSpendTime;
		this.isPermissionStop = isPermissionStop;
		this.total = new StatItem(name, type, System.currentTimeMillis());
		start();
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public synchronized void start() {
		// A non-null rollTask means counting is already running; returning here keeps a second
		// timer task from being scheduled.
		if (rollTask != null) {
			return;
		}
		current = new StatItem(name, type, System.currentTimeMillis());
		schedule();
	}

	private void schedule() {
		rollTask = new TimerTask() {
			public void run() {
				rollPeriod();
			}
		};
		StatManagerFactory.getInstance().addTimerTask(rollTask, period);
	}

	/**
	 * Closes the open period and stops counting until start.
	 */
	public synchronized void stop() {
		if (rollTask == null) {
			return;
		}
		rollTask.cancel();
		rollTask = null;
		// The period is closed before current is cleared, so the last partial period still reaches
		// history and persistence.
		rollPeriod();
		current = null;
	}

	public synchronized void setPeriod(long aPeriod) {
		period = aPeriod;
		// The task is only replaced while running; a stopped manager just stores the new period
		// for the next start.
		if (rollTask != null) {
			rollTask.cancel();
			schedule();
		}
	}

	public synchronized void setCapacity(int aCapacity) {
		capacity = aCapacity;
		trim();
	}

	/**
	 * Closes the open period and opens the next one.
	 */
	synchronized void rollPeriod() {
		if (current == null) {
			return;
		}
		long now = System.currentTimeMillis();
		current.setEndTime(now);
		history.addLast(current);
		trim();
		StatManagerFactory.getInstance().persistent(current);
		// The new item starts at the same instant the old one ended, so consecutive periods leave
		// no gap.
		current = new StatItem(name, type, now);
	}

	private void trim() {
		// Drops from the oldest end; e.g. capacity 60 with 61 items removes the first one.
		while (history.size() > capacity) {
			history.removeFirst();
		}
	}

	public synchronized void addFetchNum(long num, String parent) {
		if (current == null) {
			return;
		}
		current.addFetchNum(num, parent);
		total.addFetchNum(num, parent);
	}

	public synchronized void addSuccessNum(long num, long aSpendTime, String parent) {
		if (current == null) {
			return;
		}
		current.addSuccessNum(num, aSpendTime, parent);
		total.addSuccessNum(num, aSpendTime, parent);
		addBeyond(num, aSpendTime, parent);
	}

	public synchronized void addFailNum(long num, long aSpendTime, String parent) {
		if (current == null) {
			return;
		}
		current.addFailNum(num, aSpendTime, parent);
		total.addFailNum(num, aSpendTime, parent);
		addBeyond(num, aSpendTime, parent);
	}

	private void addBeyond(long num, long aSpendTime, String parent) {
		// Strictly greater: a spend equal to normalSpendTime is not beyond. With normal 100, spend
		// 150 and num 3, four containers each gain 3.
		if (aSpendTime > normalSpendTime) {
			current.getTotal().beyondNum += num;
			current.getStatItemContainter(parent).beyondNum += num;
			total.getTotal().beyondNum += num;
			total.getStatItemContainter(parent).beyondNum += num;
		}
	}

	public synchronized StatItem getTotalStatItem() {
		// The end time is moved to now before cloning, so the copy covers the span from creation
		// to this call.
		total.setEndTime(System.currentTimeMillis());
		return total.cloneMe();
	}

	public synchronized StatItem[] getStatItems() {
		return (StatItem[]) history.toArray(new StatItem[history.size()]);
	}

	public synchronized StatItem[] getLastStatItems(int num) {
		List list = new ArrayList(history);
		// When num is at least the history size, all items are returned; e.g. 5 items with num 3
		// give the newest three.
		if (num < list.size()) {
			list = list.subList(list.size() - num, list.size());
		}
		return (StatItem[]) list.toArray(new StatItem[list.size()]);
	}
}
