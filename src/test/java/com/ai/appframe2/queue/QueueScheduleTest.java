/*
 * Builds a QueueSchedule directly on seeded STOPQ tasks and counts its live worker threads by the
 * QS[serverId] name prefix. It then checks that stopSchedule ends all of them while tasks remain,
 * and that the waiting count no longer drops.
 */
package com.ai.appframe2.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import example.queue.MarkDoneTask;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The worker threads of a schedule. */
class QueueScheduleTest {

	@BeforeAll
	static void start() throws Exception {
		QueueDb.startModules();
	}

	/** Stopped while its workers are busy, the schedule ends every worker and takes no more tasks. */
	@Test
	void stopWhileRunning() throws Exception {
		QueueDb.seed("STOPQ", 3, 5001, 3000);
		MarkDoneTask task = new MarkDoneTask.Single();
		task.setTaskType("STOPQ");
		// The 4 asserted as the worker count below must match the number of workers this
		// constructor starts.
		QueueSchedule schedule = new QueueSchedule("STOPQ", task, null, null, null, 1, 4, 20, 1);
		String prefix = "QS[" + schedule.getScheduleServerId() + "]";
		assertTrue(QueueDb.await(20, () -> QueueDb.waiting("STOPQ") < 3000));
		assertEquals(4, workers(prefix));

		schedule.stopSchedule();
		assertTrue(QueueDb.await(5, () -> workers(prefix) == 0), "workers still running");
		int left = QueueDb.waiting("STOPQ");
		assertTrue(left > 0, "stopped before all tasks were done");
		// Waits a further 1.5 seconds, so a worker that was still fetching would have lowered the
		// waiting count by now.
		Thread.sleep(1500);
		assertEquals(left, QueueDb.waiting("STOPQ"));
	}

	/**
	 * Thread.getAllStackTraces lists only live threads, so ended workers drop out of this count.
	 */
	private static int workers(String prefix) {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}
}
