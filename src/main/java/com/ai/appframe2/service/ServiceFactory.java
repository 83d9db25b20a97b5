package com.ai.appframe2.service;

import com.ai.appframe2.module.ModuleFactory;
import com.ai.appframe2.util.StringUtils;

import javax.naming.Context;

/**
 * <p>类描述：提供服务加载工厂类，对外提供接口和实现类的Class和实例<br>
 */
public final class ServiceFactory
{

	private static ServiceFactoryInterface m_factory = null;

	/**
	 * The factory is assigned before ModuleFactory.initail runs.
	 */
	static
	{
		m_factory = new ServiceFactoryNewImpl();
		ModuleFactory.initail();
	}
	/**
	 * <p>Description:获取服务实例 </p>
	 *
	 * @param serviceId,服务id
	 * @param interfaceClass,服务接口的class
	 * @return 服务对象实例，可以进行强制类型转换
	 */
	public static Object getService(String serviceId, Class interfaceClass)
	{
		return m_factory.getService(serviceId, interfaceClass);
	}

	/**
	 * <p>Description: 获取服务定义的服务实例，端口类型为本地</p>
	 *
	 * @param serviceId ，服务id
	 * @return 服务对象实例，可以进行强制类型转换
	 */
	public static Object getSeviceOfLocal(String serviceId)
	{
		return m_factory.getSeviceOfLocal(serviceId);
	}
	/**
	 * <p>
	 * Description: 获取服务定义的服务实例，不构造虚拟服务
	 * </p>
	 *
	 * @param serviceId
	 *            ，服务id
	 * @return 服务对象实例
	 */
	public static Object getServiceNoVModule(String serviceId)
	{
		return m_factory.getServiceNoVModule(serviceId);
	}
	/**
	 * <p>Description: 获取服务定义的服务实例</p>
	 *
	 * @param serviceId,服务id
	 * @return 服务对象实例，可以进行强制类型转换
	 */
	public static Object getService(String serviceId)
	{
		return m_factory.getService(serviceId);
	}
	/**
	 * <p>Description: 通过接口类获取服务 </p>
	 * <p> serviceId由接口名得到：去掉包名中的interfaces，并去掉类名开头的I</p>
	 *
	 * @param interfaceClassName
	 * @return Object
	 */
	public static Object getService(Class interfaceClassName)
	{
		String interfaceName = interfaceClassName.getName();
		String serviceId = StringUtils.replace(interfaceName, ".dao.interfaces.", ".dao.");
		serviceId = StringUtils.replace(serviceId,".service.interfaces.",".service.");

		int index = serviceId.lastIndexOf(".");
		if (serviceId.length()<interfaceName.length() && serviceId.charAt(index+1) == 'I'){
			serviceId = serviceId.substring(0,index+1)+serviceId.substring(index+2);
		}

		return m_factory.getService(serviceId);
	}

	/**
	 * No separate cross-center path; these simply delegate to getService.
	 */
	public static Object getCrossCenterService(String serviceId)
	{
		return getService(serviceId);
	}
	public static Object getCrossCenterService(Class interfaceClass)
	{
		return getService(interfaceClass);
	}
	/**
	 * <p>Description: 以接口类名为服务id获取服务定义的服务实例，端口类型为本地</p>
	 *
	 * @param interClass,接口class
	 * @return 服务对象实例，可以进行强制类型转换
	 */
	public static Object getSeviceOfLocal(Class interClass)
	{
		// Uses the full interface name as the id, without the package and "I" stripping that
		// getService(Class) applies.
		return getSeviceOfLocal(interClass.getName());
	}
	/**
	 * <p>Description: 获取接口对应的实现类</p>
	 *
	 * @param clazz,接口的类
	 * @return 接口的实现类
	 */
	public static Class getValueInterfaceImplClass(Class clazz)  throws Exception
	{
		 return m_factory.getValueInterfaceImplClass(clazz);
	}
	/**
	 * <p>Description: 获取服务接口</p>
	 *
	 * @param serviceId ，服务id
	 * @return 服务接口的类
	 */
	public static Class getSeviceInterface(String serviceId)
	{
		return m_factory.getSeviceInterface(serviceId);
	}
	/**
	 * <p>Description: 获取所有的服务serviceId</p>
	 *
	 * @param likeName ，serviceId 中包含的字符串
	 * @return 符合条件的serviceId[]
	 */
	public static String[] getSeviceIds(String likeName)
	{
		return m_factory.getSeviceIds(likeName);
	}

	/**
	 * <p>Description: 获取默认的服务工厂接口对象</p>
	 *
	 * @return 服务工厂接口对象
	 */
	public static ServiceFactoryInterface getServiceFactoryInterface()
	{
		return m_factory;
	}

	public static Object[] getServiceOnAllService(String serviceId)
	{
		return m_factory.getServiceOnAllService(serviceId);
	}

	//-----------以下方法支持动态的模块操作-----------------

	/*
	 * 允许一个模块中类被装载和执行
	 * @param fileName 模块
	 */
	public static void addModule(String fileName)
	{
		// Wraps the checked failure so that callers need no throws clause.
		try
		{
			m_factory.addModule(fileName);
		}catch(Exception e)
		{
			throw new RuntimeException("添加服务模块："+fileName+"失败"+e.getMessage(),e);
		}
	}
	public static void removeAllModule()
	{
		m_factory.removeAllModule();
	}
	public static void reload() throws Exception
	{
		m_factory.reload();
	}
	public static Context getEjbContext(String contextName)
    {
    	return m_factory.getEjbContext(contextName);
    }
	public static Context[] getEjbContexts(String contextName){
		return m_factory.getEjbContexts(contextName);
	}
}
