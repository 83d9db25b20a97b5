package com.ai.appframe2.monitor;

import com.ai.appframe2.monitor.poster.MonitorDataDealCenter;
import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;

/**
 * Monitors service calls (ServiceManagerHandleImpl): a finished call goes to the monitor filters
 * as a record.
 */
public class MethodMonitor {

	/**
	 * Marks the call as a service call; the record is made when it ends.
	 */
	public static void handleBefore(ClientInfo clientInfo, CallInfo callInfo, Object obj, String returnType,
			Object[] args, long runTime) {
		if (callInfo != null && callInfo.getMonitorDataType() == null) {
			callInfo.setMonitorDataType(MonitorDataRawStruct.TYPE_SERVICE);
		}
	}

	public static void handleAfter(ClientInfo clientInfo, CallInfo callInfo, Object obj, String returnType,
			Object[] args, Object returnObj, Throwable exception, long runTime, long finishTime) {
		if (callInfo == null) {
			return;
		}
		MonitorDataDealCenter.deal(new MonitorDataRawStruct(clientInfo, callInfo, runTime, finishTime, args,
				exception == null ? "OK" : "EXCEPTION", exception));
	}
}
