/*
 * Translates a server context path for the region of the center on top of the current thread's
 * CenterFactory stack, using a cache map keyed context_$_regionId.
 */
package com.ai.appframe2.multicenter;

import com.ai.appframe2.common.ServiceManager;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 多中心服务器映射
 */
public class CenterServerContextMapping {
	// 日志记录
	private static transient Log log = LogFactory
			.getLog(CenterServerContextMapping.class);
	// 服务器映射信息  key=服务器ContextPath_$_区域ID value=实际服务器ContextPath
	private static final Map SERVER_CONTEXT = ServiceManager.getCacheManager()
			.getMap("CenterFactory_SERVER_CONTEXT");

	public synchronized static void addContext(String context, String regionId,
			String realContext) {
		// A second call with the same context and region replaces the earlier real context.
		SERVER_CONTEXT.put(getContextKey(context,regionId), realContext);
	}

	// 根据区域标识取得实际的服务器ContextPath
	public static String getContextName(String context) {
		/**
		 * 根据服务器ContextPath和区域ID转换服务器ContextPath
		 * 逻辑：
		 * 1、获取当前中心信息，没找到就直接返回当前ContextPath
		 * 2、根据ContextPath和区域ID获取所转换后的ContextPath
		 */
		String realName = context;
		ICenterInfo centerInfo = CenterFactory.peekCenterInfo();
		if (centerInfo != null) {
			String regionId = centerInfo.getRegion();
			// A null region yields the key ctx_$_null; with region r1 and an entry ctx_$_r1 to
			// ctx1, ctx becomes ctx1, and otherwise ctx is returned unchanged.
			String key = getContextKey(context, String.valueOf(regionId));
			Object obj = SERVER_CONTEXT.get(key);
			if (obj != null) {
				realName = (String) obj;
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("服务器转换：" + context + " -->" + realName);
		}
		return realName;
	}
	
	private static String getContextKey(String context,String regionId){
		return context + "_$_" + regionId;
	}
}
