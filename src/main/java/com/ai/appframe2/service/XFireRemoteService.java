package com.ai.appframe2.service;

/**
 * The client of an XFire web service: XFire's proxy factory builds a stub of the interface for the
 * URL. XFire is not part of this build; without it on the class path the call fails.
 */
public class XFireRemoteService
{
	public static Object getXFireRemoteObject(Class interfaceClass, String url) throws Exception
	{
		Class factoryClass;
		try
		{
			factoryClass = Class.forName("org.codehaus.xfire.service.binding.ObjectServiceFactory");
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException("XFire客户端不在类路径中，不能调用：" + url, e);
		}
		Object model = factoryClass.getMethod("create", new Class[] { Class.class }).invoke(factoryClass.newInstance(), new Object[] { interfaceClass });
		Class proxyFactoryClass = Class.forName("org.codehaus.xfire.client.XFireProxyFactory");
		Class serviceClass = Class.forName("org.codehaus.xfire.service.Service");
		return proxyFactoryClass.getMethod("create", new Class[] { serviceClass, String.class }).invoke(proxyFactoryClass.newInstance(), new Object[] { model, url });
	}
}
