package com.ai.appframe2.queue;

/**
 * Counts the worker threads of a schedule that are taking tasks. A thread that finds the task list
 * empty leaves the count and waits, unless it is the last one, which then loads the next tasks
 * and wakes the others.
 */
public class LockObject {
	// 最长等待时间，避免通知丢失后永久阻塞
	private static final long MAX_WAIT = 1000;

	private int threadCount = 0;

	public synchronized void addThread() {
		threadCount++;
	}

	public synchronized void realseThread() {
		threadCount--;
	}

	/**
	 * Leaves the count unless the caller is the last active thread.
	 * @return true if the count was dropped (other threads are active), false for the last thread,
	 *         whose count is kept
	 */
	public synchronized boolean realseThreadButNotLast() {
		if (threadCount <= 1) {
			return false;
		}
		threadCount--;
		return true;
	}

	public synchronized void waitCurrentThread() throws InterruptedException {
		wait(MAX_WAIT);
	}

	public synchronized void notifyOtherThread() {
		notifyAll();
	}
}
