package com.ai.appframe2.service.proxy;

import com.ai.appframe2.monitor.CallInfo;

import java.lang.reflect.Method;

/**
 * A listener of proxied service calls: before the call, after a normal return, on an exception,
 * and after the call in every case.
 */
public interface AOPHandle
{
	public void handleBefore(CallInfo statement, BaseProxy obj, Method method, Object[] args, long runTime);

	public void handleOK(CallInfo statement, BaseProxy obj, Method method, Object[] args, Object returnObj, long runTime, long finishTime);

	public void handleAfter(CallInfo statement, BaseProxy obj, Method method, Object[] args, Object returnObj, Throwable exception, long runTime, long finishTime);

	public void handleException(CallInfo statement, BaseProxy obj, Method method, Object[] args, Throwable exception, long runTime, long finishTime);
}
