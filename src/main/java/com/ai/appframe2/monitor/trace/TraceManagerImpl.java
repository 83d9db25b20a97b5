/*
 * Holds the listeners of one traceable part and sends each trace line to all of them. The listener
 * list is copy-on-write: add and remove build a new list under the lock and swap it in, while
 * getListeners returns a snapshot array. Printing and removal loops can therefore run without the
 * lock and never see the list change during a loop. A listener whose printTraceInfo returns false
 * is removed, and removing the last listener turns trace off.
 */
package com.ai.appframe2.monitor.trace;

import java.util.ArrayList;
import java.util.List;

/**
 * A trace manager keyed by its name. Adding a listener turns trace on; a listener that fails to
 * take a line is dropped, and trace goes off with the last listener.
 */
public class TraceManagerImpl implements ITraceManager {
	private String id;
	private String type;
	private boolean isTrace = false;
	/**
	 * Replaced as a whole by add and remove, never changed in place once assigned.
	 */
	private List listeners = new ArrayList();

	public TraceManagerImpl(String name, String type) {
		this.id = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public boolean isTrace() {
		return isTrace;
	}

	public void setTrace(boolean isTrace) {
		this.isTrace = isTrace;
	}

	public void printTraceInfo(String content) {
		ITraceListener[] list = getListeners();
		for (int i = 0; i < list.length; i++) {
			if (!list[i].printTraceInfo(content)) {
				remove(list[i]);
			}
		}
	}

	public synchronized boolean addTraceListener(ITraceListener listener) {
		for (int i = 0; i < listeners.size(); i++) {
			// On a repeat, the method returns false and leaves both the list and the trace flag as
			// they were.
			if (((ITraceListener) listeners.get(i)).isRepeat(listener)) {
				return false;
			}
		}
		List tmp = new ArrayList(listeners);
		tmp.add(listener);
		listeners = tmp;
		// Adding a listener turns trace on even after an earlier setTrace(false).
		isTrace = true;
		return true;
	}

	public void removeTraceListener(int hashCode) {
		ITraceListener[] list = getListeners();
		for (int i = 0; i < list.length; i++) {
			// Every listener with a matching hash code is removed, not only the first.
			if (list[i].hashCode() == hashCode) {
				remove(list[i]);
				list[i].stopTrace();
			}
		}
	}

	public void removeSocketListener(String hostName, int port) {
		ITraceListener[] list = getListeners();
		for (int i = 0; i < list.length; i++) {
			if (list[i] instanceof TraceSocketListener && ((TraceSocketListener) list[i]).isSame(hostName, port)) {
				remove(list[i]);
				list[i].stopTrace();
			}
		}
	}

	public boolean haveSocketListener(String hostName, int port) {
		ITraceListener[] list = getListeners();
		for (int i = 0; i < list.length; i++) {
			if (list[i] instanceof TraceSocketListener && ((TraceSocketListener) list[i]).isSame(hostName, port)) {
				return true;
			}
		}
		return false;
	}

	private synchronized ITraceListener[] getListeners() {
		return (ITraceListener[]) listeners.toArray(new ITraceListener[listeners.size()]);
	}

	private synchronized void remove(ITraceListener listener) {
		List tmp = new ArrayList(listeners);
		tmp.remove(listener);
		listeners = tmp;
		if (listeners.isEmpty()) {
			isTrace = false;
		}
	}

	public String toString() {
		return type + ":" + id;
	}
}
