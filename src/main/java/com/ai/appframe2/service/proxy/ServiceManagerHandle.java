package com.ai.appframe2.service.proxy;

import com.ai.appframe2.service.ServiceModuleDefine;

/**
 * The handle of a proxy: it takes the listeners a service definition names for its methods.
 */
public interface ServiceManagerHandle extends AOPHandle
{
	public void addListeners(Class interfaceClass, ServiceModuleDefine.ServicItemDefine define);
}
