package com.ai.appframe2.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Schedule servers sharing one task type's queues through QUEUE_SCHEDULE_SERVER and QUEUE_SCHEDULE_LIST. */
class QueueManagerTest {

	@BeforeAll
	static void start() throws Exception {
		QueueDb.startModules();
	}

	/** Job 3: the refresh timer task puts back this server's row, keeping its start time. */
	@Test
	void refreshPutsBackTheServerRow() throws Exception {
		QueueDb.seed("REFRESH", 1, 3001, 0);
		QueueManager manager = new QueueManager("REFRESH", null, null, null, 1);
		try {
			Thread.sleep(300); // the timer's first run starts at once
			String id = manager.getScheduleServerId();
			String created = QueueDb.query("SELECT CREATE_DATE FROM QUEUE_SCHEDULE_SERVER WHERE SERVER_ID = ?", id);
			assertEquals(1, QueueDb.update("DELETE FROM QUEUE_SCHEDULE_SERVER WHERE SERVER_ID = ?", id));
			new RefreshQueueManagerServerTimerTask(manager).run();
			assertEquals(created, QueueDb.query("SELECT CREATE_DATE FROM QUEUE_SCHEDULE_SERVER WHERE SERVER_ID = ?", id));
			assertEquals(Arrays.asList("0"), new ArrayList(manager.getCurrentScheduleQueue()));
		} finally {
			manager.stopSchedule();
		}
	}

	/** Queues are dealt round robin over the live servers in start order; the first hands over the requested ones. */
	@Test
	void tasksAreSplitOverServers() throws Exception {
		QueueDb.seed("SPLIT", 5, 4001, 0);
		QueueManager first = new QueueManager("SPLIT", null, null, null, 1);
		QueueManager second = null;
		try {
			assertEquals(Arrays.asList("0", "1", "2", "3", "4"), copy(first.getCurrentScheduleQueue()));
			Thread.sleep(20);
			second = new QueueManager("SPLIT", null, null, null, 1);
			new RefreshQueueManagerServerTimerTask(first).run();
			first.reloadScheduleQueue();
			second.reloadScheduleQueue();
			assertEquals(Arrays.asList("0", "2", "4"), copy(first.getCurrentScheduleQueue()));
			assertEquals(Arrays.asList("1", "3"), copy(second.getCurrentScheduleQueue()));
			assertEquals(5, first.getTaskQueueNum());
		} finally {
			first.stopSchedule();
			if (second != null) {
				second.stopSchedule();
			}
		}
	}

	private static List copy(List l) {
		return new ArrayList(l);
	}
}
