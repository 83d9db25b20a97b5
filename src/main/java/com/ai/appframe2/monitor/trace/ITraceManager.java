package com.ai.appframe2.monitor.trace;

/**
 * One traceable part (the transaction manager, the connections, a queue): while trace is on,
 * its trace lines go to every listener.
 */
public interface ITraceManager {
	public String getId();

	public boolean isTrace();

	public void setTrace(boolean isTrace);

	public void printTraceInfo(String content);

	/**
	 * Adds the listener and turns trace on, unless a listener already there repeats it.
	 */
	public boolean addTraceListener(ITraceListener listener);

	/**
	 * Stops and removes the listener with that hash code.
	 */
	public void removeTraceListener(int hashCode);

	public void removeSocketListener(String hostName, int port);

	public boolean haveSocketListener(String hostName, int port);
}
