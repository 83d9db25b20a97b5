package com.ai.appframe2.service.proxy;

/**
 * A proxy around a target object that implements the service interface.
 */
public interface AOPProxy extends BaseProxy
{
	public Object getTargetObject();

	public void setTargetObject(Object obj);
}
