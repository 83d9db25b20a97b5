/*
 * Default center manager. It keeps a cache map from route type to an instance of a configured
 * class, plus a per-thread stack of ICenterInfo. Pushes go onto the calling thread's stack, which
 * is created on the first push. Peek and pop treat a thread with no stack like an empty one and
 * return null or do nothing.
 */
package com.ai.appframe2.multicenter;

import com.ai.appframe2.common.AIThreadLocal;
import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.common.ServiceManager;

import java.util.Map;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 中心管理器的实现类
 */
public final class CenterFactoryDefault implements ICenterFactory {

	private static transient Log log = LogFactory.getLog(CenterFactoryDefault.class);

	//接口类型,以及实现类对象
	private final Map INSTANCE = ServiceManager.getCacheManager().getMap("CenterFactory_INSTANCE");
	//centerInfo堆栈
	private final ThreadLocal STK_CENTER_INFO = new AIThreadLocal();

	/**
	 * 获得注册的所有数据中心
	 */

	public String[] getCenterIds() {
		return CenterDataSourceMapping.getCenterIds();
	}

	/**
	 * Loads the class by name and creates it with its no-argument constructor; a second call for
	 * the same type replaces the first instance, and load or construction errors propagate.
	 */
	public void addImplInstance(String type, String implClass) throws Exception {
		//添加到instance表中
		INSTANCE.put(type, ClassLoaderUtil.loadClass(implClass).newInstance());
	}

	public void setCenterInfoEmpty() {
		// Drops the thread's whole stack at once, and the next push starts a new one.
		STK_CENTER_INFO.set(null);
	}

	public ICenterInfo getCenterInfoByValue(String type, String value) throws Exception {
		// The stored object must be an ICenter, or the cast fails.
		ICenter centerImpl = (ICenter) INSTANCE.get(type);
		if (centerImpl == null) {
			throw new Exception("可能是没有配置类型:" + type + "对应的中心实现类");
		}
		//根据值获得中心信息
		return (ICenterInfo) centerImpl.getCenterByValue(value);
	}

	/**
	 * Throws when no class is registered for the type; the center that is found is pushed even if
	 * it is null.
	 */
	public void pushCenterInfo(String type, String value) throws Exception {
		ICenter centerImpl = (ICenter) INSTANCE.get(type);
		if (centerImpl == null) {
			throw new Exception("可能是没有配置类型:" + type + "对应的中心实现类");
		}

		ICenterInfo center = getCenterInfoByValue(type, value);
		pushCenterInfoDirect(center);
	}

	public void pushCenterInfoDirect(ICenterInfo objCenterInfo) {
		Stack stkCenter = getCenterStack();
		stkCenter.push(objCenterInfo);
	}

	public void pushCenterInfoDirect(String centerId, String regionId) {
		ICenterInfo objCenterInfo = new CenterInfo(centerId, regionId);
		pushCenterInfoDirect(objCenterInfo);
	}

	public ICenterInfo peekCenterInfo() {
		if (STK_CENTER_INFO.get() == null) {
			return null;
		}
		Stack stkCenter = (Stack) STK_CENTER_INFO.get();
		if (stkCenter.empty()) {
			return null;
		}
		return (ICenterInfo) stkCenter.peek();
	}

	public void popCenterInfo() {
		if (STK_CENTER_INFO.get() == null) {
			return;
		}
		Stack stkCenter = (Stack) STK_CENTER_INFO.get();
		if (stkCenter.empty()) {
			return;
		}
		stkCenter.pop();
		return;
	}

	private Stack getCenterStack() {
		Stack stkCenter = (Stack) STK_CENTER_INFO.get();

		if (stkCenter == null) {
			stkCenter = new Stack();
			STK_CENTER_INFO.set(stkCenter);
		}

		return stkCenter;
	}

}
