/*
 * Supplies proxy classes for services and defines each one in the shared AIClassLoader singleton.
 * loadProxyClass first returns a class already loaded under the name, then tries a class file
 * stored under the temp directory, and only then generates bytecode with the generator that
 * matches the type string. createProxy instead asks the same generators to write Java source. The
 * work of every public method runs under this object's lock.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.common.AIClassLoader;
import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.service.ServiceModuleDefine;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ProxyClassLoader
{
	private static transient Log log = LogFactory
			.getLog(ProxyClassLoader.class);

	AOPProxyCreate aopProxy = new AOPProxyCreate();

	ServletProxyCreate servletProxy = new ServletProxyCreate();

	SRVEJBStubProxyCreate srvEjbStubProxy = new SRVEJBStubProxyCreate();

	SRVInterfaceCreate srvInterfaceProxy = new SRVInterfaceCreate();

	SingletonProxyCreate singletonProxy = new SingletonProxyCreate();

	JBossProxyCreate jbossProxy;

	File parentDir;

	public ProxyClassLoader()
	{
		// The class files written at start (ServiceInitial) lie under tmpDir.
		parentDir = ClassLoaderUtil.getTmpDirFile();
	}

	public Class loadProxyClass(String proxyName,
			ServiceModuleDefine.ServicItemDefine define, Class interfaceClass,
			String type) throws Exception
	{
		return loadProxyClass(proxyName, define, interfaceClass, type, null);
	}

	/**
	 * It is only called from synchronized methods, which keeps the null check and the assignment
	 * from racing.
	 */
	private JBossProxyCreate getJBossProxyCreate()
	{
		if (jbossProxy == null)
		{
			jbossProxy = new JBossProxyCreate();
		}
		return jbossProxy;
	}

	public synchronized Class loadProxyClass(String proxyName,
			ServiceModuleDefine.ServicItemDefine define,
			Class interfaceClass,
			String type, Class proxyInterfaceClass) throws Exception
	{
		AIClassLoader loader = AIClassLoader.getInstance();
		// A name already defined in the loader is returned as it is, whatever type is passed, so a
		// repeat request neither reads nor generates bytes.
		Class clasz = ClassLoaderUtil.findLoadedClass(loader, proxyName);
		if (clasz != null) return clasz;
		byte[] classData = null;
		try
		{
			String classPath = proxyName.replace('.', '/') + ".class";
			// The resource URL only confirms the class exists. The bytes are read from the file
			// under parentDir (tmpDir), not from that URL.
			URL tmpURL = loader.findResource(classPath);
			if (tmpURL != null)
			{
				File file = new File(parentDir, classPath);
				classData = FileUtils.readFileToByteArray(file);
			}
		}
		catch (Exception e)
		{}

		// Any failure while looking up or reading the file is swallowed and leaves classData null,
		// and an empty file also falls through to generating the class.
		if (classData != null && classData.length > 0)
		{
			clasz = loader.defineClassSelf(proxyName, classData, 0,
					classData.length);
			return clasz;
		}

		// Types compare case-insensitively, so "AOP" and "aop" pick the same generator, and a null
		// type throws NullPointerException here.
		if (type.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_AOP))
		{
			classData = aopProxy.createProxyClass(proxyName, interfaceClass, define);
		}
		else if (type.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_SINGLETON))
		{
			classData = singletonProxy.createProxyClass(proxyName,
					interfaceClass, define);
		}
		else if (type.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_SERVLET))
		{
			classData = servletProxy.createProxyClass(proxyName, interfaceClass,
					define);
		}
		else if (type.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_SRVEJBSTUB))
		{
			classData = srvEjbStubProxy.createProxyClass(proxyName,
					interfaceClass, proxyInterfaceClass, define);
		}
		else if (type.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_SRV_INTERFACE))
		{
			// An interface type is first sought through the parent loader, and it is only
			// generated when the parent cannot load it.
			clasz = ClassLoaderUtil.parentLoadClass(loader, proxyName);
			if (clasz != null) return clasz;
			classData = srvInterfaceProxy.createInterface(proxyName,
					interfaceClass);
		}
		else if (type.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_JBOSS))
		{
			classData = getJBossProxyCreate().createProxyClass(proxyName, interfaceClass,
					define);
		}
		else
		{
			throw new Exception("没有定义的代理类型：" + type);
		}

		// A generator that returns null ends the call with ClassNotFoundException instead of an
		// empty definition.
		if (classData == null)
			throw new ClassNotFoundException("装载代理类失败：" + proxyName);

		clasz = loader.defineClassSelf(proxyName, classData, 0, classData.length);
		return clasz;
	}

	/**
	 * When needEnhance is true, the bytes come from ClassLoaderUtil.enhanceClass over the loader's
	 * class pool. If that yields no bytes, or enhancing was not asked for, the parent loader is
	 * tried. A null result there ends in a ClassNotFoundException with no message.
	 */
	public synchronized Class getActionProxyClass(String name,
			boolean needEnhance) throws ClassNotFoundException
	{
		AIClassLoader loader = AIClassLoader.getInstance();
		Class clasz = ClassLoaderUtil.findLoadedClass(loader, name);
		if (clasz != null) return clasz;

		if (needEnhance)
		{
			byte[] classData = ClassLoaderUtil.enhanceClass(
					loader.getAIClassPool(), name);
			if (classData != null)
			{
				clasz = loader.defineClassSelf(name, classData, 0, classData.length);
			}
		}

		if (clasz == null)
		{
			clasz = ClassLoaderUtil.parentLoadClass(loader, name);
			log.debug("parent  装载类" + name + "成功");
		}

		if (clasz == null)
		{
			throw new ClassNotFoundException();
		}
		return clasz;
	}

	/**
	 * Writes Java source instead of defining a class. Only the srvejbstub type passes
	 * proxyInterfaceClass on, and the others pass null. The srv_interface type only logs an error,
	 * and an unknown type throws.
	 */
	public synchronized void createProxy(String proxyName,
			ServiceModuleDefine.ServicItemDefine define,
			Class interfaceClass,
			String type, Class proxyInterfaceClass) throws Exception
	{
		if (type.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_AOP))
		{
			aopProxy.createJavaFile(proxyName, interfaceClass, null, define);
		}
		else if (type.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_SINGLETON))
		{
			singletonProxy.createJavaFile(proxyName, interfaceClass, null, define);
		}
		else if (type.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_SERVLET))
		{
			servletProxy.createJavaFile(proxyName, interfaceClass, null, define);
		}
		else if (type.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_SRVEJBSTUB))
		{
			srvEjbStubProxy.createJavaFile(proxyName, interfaceClass, proxyInterfaceClass, define);
		}
		else if (type.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_JBOSS))
		{
			getJBossProxyCreate().createJavaFile(proxyName, interfaceClass, null, define);
		}
		else if (type.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_SRV_INTERFACE))
		{
			log.error(type+"未实现生成java类的方法");
		}
		else
		{
			throw new Exception("没有定义的代理类型：" + type);
		}
	}

}
