/*
 * Static front for building service proxies: every call forwards to one shared ProxyClassLoader,
 * whose synchronized methods serialize loading and generation across all callers. The instance
 * getters append S_PROXY to the service name, load or generate the class of the given type, then
 * create an object through its no-argument constructor and cast it to that type's proxy interface.
 * The class getters return the loaded class without creating an object, and createProxyJavaFile
 * writes source for the suffixed name instead.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.service.ServiceModuleDefine;

public class ProxyFactory
{

	public static String PROXY_TYPE_AOP = "aop";

	public static String PROXY_TYPE_SINGLETON = "singleton";

	public static String PROXY_TYPE_SRVEJBSTUB = "srvejbstub";

	public static String PROXY_TYPE_SERVLET = "servlet";

	public static String PROXY_TYPE_JBOSS = "jboss";

	public static String PROXY_TYPE_SRV_INTERFACE = "srv_interface";

	protected static String S_PROXY = "_AIProxy";

	/**
	 * Because this loader is static, every proxy of every type comes from the same loader object
	 * and its generators.
	 */
	protected static ProxyClassLoader loader = new ProxyClassLoader();

	/**
	 * The class name goes to ProxyClassLoader.getActionProxyClass as given, with no suffix added.
	 */
	public static Class getActionProxyClass(String className,	boolean needEnhance)throws Exception
	{
		return loader.getActionProxyClass(className, needEnhance);
	}

	/**
	 * 得到一个Singleton类型的代理的实例
	 */
	public static BaseProxy getSingletonProxyInstance(String proxyName,
			ServiceModuleDefine.ServicItemDefine define,
			Class interfaceClassName) throws Exception
	{
		// For example, "com.x.FooSV" becomes "com.x.FooSV_AIProxy", which is both the name looked
		// up in the loader and the name given to the generated class.
		proxyName = proxyName + S_PROXY;
		Class tmpClass = loader.loadProxyClass(proxyName, define,
				interfaceClassName, PROXY_TYPE_SINGLETON);
		// Class.newInstance needs an accessible no-argument constructor, and the cast throws
		// ClassCastException if the generated class is not a BaseProxy.
		return (BaseProxy)tmpClass.newInstance();
	}

	/**
	 * 得到一个SRVEJBStub类型的代理的实例
	 */
	public static AOPProxy getSRVEJBStubProxyInstance(String proxyName,
			ServiceModuleDefine.ServicItemDefine define,
			Class interfaceClassName, Class proxyInterfaceClass)
			throws Exception
	{
		proxyName = proxyName + S_PROXY;
		Class tmpClass = loader.loadProxyClass(proxyName, define,
				interfaceClassName, PROXY_TYPE_SRVEJBSTUB, proxyInterfaceClass);
		// Stub proxies are returned as AOPProxy, the first interface that SRVEJBStubProxyCreate
		// lists for the classes it generates.
		return (AOPProxy)tmpClass.newInstance();
	}

	/**
	 * 得到一个AOP类型的代理的实例
	 */
	public static AOPProxy getAOPProxyInstance(String proxyName,
			ServiceModuleDefine.ServicItemDefine define,
			Class interfaceClassName) throws Exception
	{
		proxyName = proxyName + S_PROXY;
		Class tmpClass = loader.loadProxyClass(proxyName, define,
				interfaceClassName, PROXY_TYPE_AOP);
		Object obj = tmpClass.newInstance();
		return (AOPProxy)obj;
	}

	/**
	 * 得到一个Servlet类型的代理的实例
	 */
	public static ServletProxy getServletProxyInstance(String proxyName,
			ServiceModuleDefine.ServicItemDefine define,
			Class interfaceClassName) throws Exception
	{
		proxyName = proxyName + S_PROXY;
		Class tmpClass = loader.loadProxyClass(proxyName, define,
				interfaceClassName, PROXY_TYPE_SERVLET);
		return (ServletProxy)tmpClass.newInstance();
	}

	/**
	 * 得到一个JBoss类型的代理的实例
	 */
	public static JBossProxy getJBossProxyInstance(String proxyName,
			ServiceModuleDefine.ServicItemDefine define,
			Class interfaceClassName) throws Exception
	{
		proxyName = proxyName + S_PROXY;
		Class tmpClass = loader.loadProxyClass(proxyName, define,
				interfaceClassName, PROXY_TYPE_JBOSS);
		return (JBossProxy)tmpClass.newInstance();
	}

	/**
	 * 得到一个Singleton类型的代理类
	 */
	public static Class getSingletonProxyClass(String proxyName,
			ServiceModuleDefine.ServicItemDefine define,
			Class interfaceClassName) throws Exception
	{
		proxyName = proxyName + S_PROXY;
		return loader.loadProxyClass(proxyName, define, interfaceClassName,
				PROXY_TYPE_SINGLETON);
	}

	/**
	 * 得到一个SRVEJBStub类型的代理类
	 */
	public static Class getSRVEJBStubProxyClass(String proxyName,
			ServiceModuleDefine.ServicItemDefine define,
			Class interfaceClassName, Class proxyInterfaceClass)
			throws Exception
	{
		proxyName = proxyName + S_PROXY;
		return loader.loadProxyClass(proxyName, define, interfaceClassName,
				PROXY_TYPE_SRVEJBSTUB, proxyInterfaceClass);
	}

	/**
	 * 得到一个AOP类型的代理类
	 */
	public static Class getAOPProxyClass(String proxyName,
			ServiceModuleDefine.ServicItemDefine define,
			Class interfaceClassName) throws Exception
	{
		proxyName = proxyName + S_PROXY;
		return loader.loadProxyClass(proxyName, define, interfaceClassName,
				PROXY_TYPE_AOP);
	}

	/**
	 * 得到一个Servlet类型的代理类
	 */
	public static Class getServletProxyClass(String proxyName,
			ServiceModuleDefine.ServicItemDefine define,
			Class interfaceClassName) throws Exception
	{
		return loader.loadProxyClass(proxyName, define, interfaceClassName,
				PROXY_TYPE_SERVLET);
	}

	/**
	 * 得到一个JBoss类型的代理类
	 */
	public static Class getJBossProxyClass(String proxyName,
			ServiceModuleDefine.ServicItemDefine define,
			Class interfaceClassName) throws Exception
	{
		return loader.loadProxyClass(proxyName, define, interfaceClassName,
				PROXY_TYPE_JBOSS);
	}

	/**
	 * The interface name is used exactly as given, with no suffix, and the srv_interface path
	 * returns a parent-loaded class when one exists.
	 */
	public static Class getSRVInterfaceClass(String srvInterfaceName,
			ServiceModuleDefine.ServicItemDefine define, Class interfaceClass)
			throws Exception
	{
		return loader.loadProxyClass(srvInterfaceName, define, interfaceClass,
				PROXY_TYPE_SRV_INTERFACE);
	}

	public static void createProxyJavaFile(
			String proxyName, ServiceModuleDefine.ServicItemDefine define,
			Class interfaceClass, Class proxyInterfaceClass, String type)
			throws Exception
	{
		// The suffix is added here too, so the written source carries the same class name that the
		// instance getters later load.
		loader.createProxy(proxyName + S_PROXY, define, interfaceClass, type,
				proxyInterfaceClass);
	}

	public static void clearTmpDir() throws Exception
	{
		ClassLoaderUtil.deleteTempDir();
	}

	/**
	 * 获取存放临时文件的路径
	 */
	public static String getTmpDir() throws Exception
	{
		return ClassLoaderUtil.tmpDir;
	}

}
