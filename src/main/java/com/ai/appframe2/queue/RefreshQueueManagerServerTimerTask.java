package com.ai.appframe2.queue;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Refreshes the schedule server's row and reassigns the queues, on the QueueManager's timer.
 */
public class RefreshQueueManagerServerTimerTask extends TimerTask {
	private static transient Log log = LogFactory.getLog(RefreshQueueManagerServerTimerTask.class);

	private QueueManager manager;

	public RefreshQueueManagerServerTimerTask(QueueManager aManager) {
		manager = aManager;
	}

	public void run() {
		try {
			manager.refreshScheduleServer();
		} catch (Throwable ex) {
			// A thrown exception would cancel the timer for good.
			log.error("刷新调度服务器信息失败:" + manager.getScheduleServerId(), ex);
		}
	}
}
