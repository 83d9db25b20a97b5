package com.ai.appframe2.queue;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LockObjectTest {

	/** Of the threads that found no task, only the last one stays counted and goes to load. */
	@Test
	void lastThreadKeepsItsCountAndLoads() {
		LockObject lock = new LockObject();
		lock.addThread();
		lock.addThread();
		lock.addThread();
		assertTrue(lock.realseThreadButNotLast());
		assertTrue(lock.realseThreadButNotLast());
		assertFalse(lock.realseThreadButNotLast());
		// the loader is still counted until it releases itself
		assertFalse(lock.realseThreadButNotLast());
		lock.realseThread();
		lock.addThread();
		lock.addThread();
		assertTrue(lock.realseThreadButNotLast());
	}

}
