package com.ai.appframe2.monitor.stat;

import java.util.TimerTask;

/**
 * Hands the queued statistic periods to the persistence service.
 */
public class StatPersistentTimerTask extends TimerTask {
	private StatManagerFactory factory;

	public StatPersistentTimerTask(StatManagerFactory factory) {
		this.factory = factory;
	}

	public void run() {
		factory.post2Persistent();
	}
}
