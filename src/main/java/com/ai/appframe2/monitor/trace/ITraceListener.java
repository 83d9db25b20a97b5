package com.ai.appframe2.monitor.trace;

/**
 * Receives the trace lines of a trace manager (log4j, a socket, a browser).
 */
public interface ITraceListener {
	/**
	 * @return false when the listener can take no more lines; the manager then drops it
	 */
	public boolean printTraceInfo(String content);

	public boolean stopTrace();

	/**
	 * Whether listener would duplicate this one.
	 */
	public boolean isRepeat(ITraceListener listener);
}
