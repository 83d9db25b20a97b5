/*
 * Static front that delegates every center operation to one ICenterFactory chosen when the class
 * loads. The static block reads CenterFactoryClass from configuration and instantiates it by name.
 * It falls back to CenterFactoryDefault when the item is blank, unreadable or cannot be
 * instantiated. It then reads the IS_MULTI_CENTER flag and finally calls ModuleFactory.initail;
 * because that call comes after instance is set, code it runs that calls back into these static
 * methods finds a delegate.
 */
package com.ai.appframe2.multicenter;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.module.ModuleFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 中心管理器工厂类
 */
public class CenterFactory {

	private static final Log logger = LogFactory.getLog(CenterFactory.class);

	/**
	 * 从配置文件中解析一个CenterFactory的对象实现者,之后会使用这个实现者来完成中心代理的工作
	 */
	private static ICenterFactory instance = null;
	/**
	 * Set only by the static block, and stays false unless the configured value is Y in any case.
	 */
	private static boolean isMultiCenter = false;

	public static final String CENTER_TYPE = "CenterType";
	public static final String CENTER_VALUE = "CenterValue";

	static {

		String instanceClass = "";
		try {
			// A blank or missing value leaves instanceClass empty, which selects the default
			// implementation below with an info log.
			String tmp = AIConfigManager.getConfigItem("CenterFactoryClass");
			if (tmp != null && !tmp.trim().equals("")) {
				instanceClass = tmp.trim();
			}
		} catch (Throwable e) {
			// The default class name is used directly only when reading the configuration throws.
			instanceClass = CenterFactoryDefault.class.getName();
			logger.error("从AIConfig.xml中读取多中心管理器实现类失败,将使用默认的实现类", e);
		}

		try {
			if (instanceClass != null && !instanceClass.equals("")) {
				instance = (ICenterFactory) Class.forName(instanceClass)
						.newInstance();
			} else {
				instance = new CenterFactoryDefault();
				logger.info("使用默认的中心管理器");
			}
		} catch (Throwable e) {
			// Covers unknown class names, failed construction and classes that do not implement
			// ICenterFactory.
			instance = new CenterFactoryDefault();
			logger.error("获取多中心管理器失败,将使用默认的实现类");
		}

		// 初始化是否分中心标识
		try {
			String tmp = AIConfigManager.getConfigItem("IS_MULTI_CENTER");
			if (tmp != null && tmp.equalsIgnoreCase("Y")) {
				isMultiCenter = true;
			}
		} catch (Throwable e) {
			logger.error("从AIConfig.xml中读取是否分中心失败");
		}

		// 初始化各模块
		ModuleFactory.initail();

	}

	public String[] getCenterIds() {
		return instance.getCenterIds();
	}

	public static boolean isMultCenter() {
		return isMultiCenter;
	}

	/**
	 * 根据配置文件，替換接口與實現類，在此只負責將function type映射到具體的接口實現類,基本对外提供接口查询就好
	 *
	 * @param type
	 *            接口类型
	 * @param implClass
	 *            接口实现类
	 * @throws Exception
	 *             创建实现类的实例的异常
	 */
	public static void addImplInstance(String type, String implClass)
			throws Exception {
		instance.addImplInstance(type, implClass);
	}

	/**
	 * 将当前线程的通信栈清空
	 *
	 */
	public static void setCenterInfoEmpty() {
		instance.setCenterInfoEmpty();
	}

	/**
	 * 根据接口的类型及主键值，获取该主键所属的中心信息
	 *
	 * @param type
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public static ICenterInfo getCenterInfoByValue(String type, String value)
			throws Exception {
		return instance.getCenterInfoByValue(type, value);
	}

	/**
	 * 根据功能点的类型及相关参数来进行分中心操作
	 *
	 * @param type
	 * @param value
	 * @throws Exception
	 */
	public static void pushCenterInfo(String type, String value)
			throws Exception {
		// Looks up the center for the given type and value and pushes it on the calling thread's
		// stack, where it stays until popCenterInfo or setCenterInfoEmpty removes it.
		instance.pushCenterInfo(type, value);
	}

	/**
	 * 直接根据外部所给的ICenterInfo来进行分中心操作
	 *
	 * @param objCenterInfo
	 */
	public static void pushCenterInfoDirect(ICenterInfo objCenterInfo) {
		instance.pushCenterInfoDirect(objCenterInfo);
	}

	/**
	 * 直接根据外部所给的参数来进行分中心操作
	 *
	 * @param centerId
	 * @param regionId
	 */
	public static void pushCenterInfoDirect(String centerId, String regionId) {
		instance.pushCenterInfoDirect(centerId, regionId);
	}

	/**
	 * 查看当前栈顶端的中心信息，但不将其弹出
	 *
	 * @return
	 */
	public static ICenterInfo peekCenterInfo() {
		return instance.peekCenterInfo();
	}

	/**
	 * 弹出栈顶端的中心信息
	 *
	 */
	public static void popCenterInfo() {
		instance.popCenterInfo();
	}

}
