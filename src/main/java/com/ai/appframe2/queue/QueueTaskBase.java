package com.ai.appframe2.queue;

import java.util.List;

/**
 * The application's task class named in a queue's class attribute. It implements QueueTask or
 * QueueTaskMulti; the queue's properties are set on it through its setters.
 */
public interface QueueTaskBase {
	/**
	 * Fetches up to fetchNum task ids that belong to this server's queues.
	 * @param queueCount the number of queues (TASK_IDs) of the task type
	 * @param myTaskIds the TASK_IDs this server currently holds
	 * @param fetchNum the most ids to return
	 * @return the task ids (or task objects) handed to execute
	 */
	public List queryTaskList(int queueCount, List myTaskIds, int fetchNum) throws Exception;
}
