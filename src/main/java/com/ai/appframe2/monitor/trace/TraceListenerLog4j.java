/*
 * Forwards trace lines to a logger obtained by name and writes each one at error level, always
 * reporting success. Stopping holds no resources and does nothing.
 */
package com.ai.appframe2.monitor.trace;

import com.ai.appframe2.common.Util;

import org.apache.commons.logging.Log;

class TraceListenerLog4j implements ITraceListener {

	Log logTrace = null;

	public TraceListenerLog4j(String name) {
		logTrace = Util.getLogger(name);
	}

	public boolean printTraceInfo(String content) {
		logTrace.error(content);
		return true;
	}

	public boolean stopTrace() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ai.appframe2.monitor.trace.ITraceListener#isRepeat(com.ai.appframe2.monitor.trace.ITraceListener)
	 */
	public boolean isRepeat(ITraceListener listener) {
		// Any other instance of this class counts as a repeat, whatever name it was created with.
		if (listener instanceof TraceListenerLog4j) {
			return true;
		}
		else {
			return false;
		}
	}

}
