/*
 * Serializable holder for one remote invocation. The caller fills in the class name, method name,
 * parameter type names and parameter values; the receiving side fills in the return object or the
 * error. The class only stores and returns what is set, and every field starts null until its
 * setter is called.
 */
package com.ai.appframe2.service.proxy;

import java.io.Serializable;

/**
 * One remote service call: the service, the method, its parameter types (source-form names) and
 * values, and on return the result or the error.
 */
public class RemoteCallDefine implements Serializable
{
	private String className;
	private String methodName;
	private String[] parameterClassNames;
	private Object[] parameterObjects;
	private Object returnObject;
	private Throwable error;

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public String getMethodName()
	{
		return methodName;
	}

	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}

	public String[] getParameterClassNames()
	{
		return parameterClassNames;
	}

	public void setParameterClassNames(String[] parameterClassNames)
	{
		this.parameterClassNames = parameterClassNames;
	}

	public Object[] getParameterObjects()
	{
		return parameterObjects;
	}

	public void setParameterObjects(Object[] parameterObjects)
	{
		this.parameterObjects = parameterObjects;
	}

	public Object getReturnObject()
	{
		return returnObject;
	}

	public void setReturnObject(Object returnObject)
	{
		this.returnObject = returnObject;
	}

	public Throwable getError()
	{
		return error;
	}

	public void setError(Throwable error)
	{
		this.error = error;
	}
}
