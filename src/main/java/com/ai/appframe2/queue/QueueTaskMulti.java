package com.ai.appframe2.queue;

/**
 * A task handled executenum ids at a time.
 */
public interface QueueTaskMulti extends QueueTaskBase {
	/**
	 * @return true when the whole batch succeeded
	 */
	public boolean execute(Object[] tasks) throws Exception;
}
