/*
 * Adapts CacheMonitor to a remote JMX connection. Each method invokes the matching operation on
 * the Appframe:name=CacheManager MBean through AIRemoteMBeanServer.invoke and wraps any exception
 * in a RuntimeException, so callers see only unchecked failures.
 */
package com.ai.monitor.cache;

import com.ai.appframe2.common.CacheMonitor;
import com.ai.appframe2.jmx.AIRemoteMBeanServer;

import java.util.List;

import javax.management.ObjectName;

/**
 * 
 *Function    : 通过rmi 连接获取当前缓存信息
 */
class RMICacheMonitor implements CacheMonitor {
	private AIRemoteMBeanServer rmiConn = null;

	private ObjectName mbeanName = null;

	public RMICacheMonitor(AIRemoteMBeanServer rmiConn) {
		try {
			this.rmiConn = rmiConn;
			// The MBean name is fixed, so every instance targets the same remote CacheManager
			// through whatever connection it was given.
			this.mbeanName = new ObjectName(
					"Appframe" + ":name=CacheManager");
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public Object get(String type, Object key) {
		try {
			return rmiConn.invoke(mbeanName, "get", new Object[] { type, key },
					null);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public void remove(String type, Object key) {
		try {
			rmiConn
					.invoke(mbeanName, "remove", new Object[] { type, key },
							null);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/*
	 * 清除某一个类型下面的所有缓存数据
	 * 
	 * @see com.ai.appframe2.common.CacheMonitor#remove(java.lang.String)
	 */
	public void remove(String type) {
		try {
			// Uses the same operation name as the two-argument remove; only the argument array
			// differs.
			rmiConn.invoke(mbeanName, "remove", new Object[] { type }, null);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

	}

	public String[] getTypes() {
		try {
			return (String[]) rmiConn.invoke(mbeanName, "getTypes", null, null);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
   /*
    * 按类型和键查询当前服务器的缓存数据
    * 
    */
	public List query(String type, String key) {
		try {
			// A null type or key is sent as an empty string, so the remote query never receives
			// null.
			if (type == null) {
				type = "";
			}
			if (key == null) {
				key = "";
			}
			return (List) rmiConn.invoke(mbeanName, "query",
					new Object[] { type, key }, null);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

}
