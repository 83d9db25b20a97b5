/*
 * Implements every ServiceManagerHandle callback with an empty body. A proxy can then call its
 * handle before, after and around each method without null checks, and no listener runs.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.monitor.CallInfo;
import com.ai.appframe2.service.ServiceModuleDefine;

import java.lang.reflect.Method;

/**
 * The handle of a service that is not listened to: it does nothing.
 */
public class NullServiceManagerHandleImpl implements ServiceManagerHandle
{
	/**
	 * Ignores the definition's listener entries, so no listener is ever registered through this
	 * handle.
	 */
	public void addListeners(Class interfaceClass, ServiceModuleDefine.ServicItemDefine define)
	{
	}

	public void handleBefore(CallInfo statement, BaseProxy obj, Method method, Object[] args, long runTime)
	{
	}

	public void handleOK(CallInfo statement, BaseProxy obj, Method method, Object[] args, Object returnObj, long runTime, long finishTime)
	{
	}

	public void handleAfter(CallInfo statement, BaseProxy obj, Method method, Object[] args, Object returnObj, Throwable exception, long runTime, long finishTime)
	{
	}

	public void handleException(CallInfo statement, BaseProxy obj, Method method, Object[] args, Throwable exception, long runTime, long finishTime)
	{
	}
}
