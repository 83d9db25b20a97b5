package com.ai.appframe2.queue;

/**
 * A task handled one id at a time.
 */
public interface QueueTask extends QueueTaskBase {
	/**
	 * @return true when the task succeeded
	 */
	public boolean execute(Object task) throws Exception;
}
