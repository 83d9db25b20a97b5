package com.ai.appframe2.service;

import javax.naming.Context;

/**
 * The service factory behind ServiceFactory.
 */
public interface ServiceFactoryInterface
{
	public Object getService(String serviceId);

	/** The interface class is not used to pick the object. */
	public Object getService(String serviceId, Class interfaceClass);

	/** Null for a virtual service. */
	public Object getServiceNoVModule(String serviceId);

	public Object getSeviceOfLocal(String serviceId);

	public Object[] getServiceOnAllService(String serviceId);

	public Class getValueInterfaceImplClass(Class clazz) throws Exception;

	public Class getSeviceInterface(String serviceId);

	public String[] getSeviceIds(String likeName);

	public ServiceModuleDefine.ServicItemDefine getServiceDefine(String serviceId);

	public String getWebContext(String contextName);

	public Context getEjbContext(String contextName);

	public Context[] getEjbContexts(String contextName);

	public void addModule(String fileName) throws Exception;

	public void removeAllModule();

	public void reload() throws Exception;
}
