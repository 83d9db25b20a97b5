/*
 * Keeps a registry of trace managers, keyed by id in a cache map, and offers static operations,
 * exposed over JMX, that attach log or socket listeners to a trace by its id. createTraceManager
 * builds and registers a manager. The add and remove methods look it up with getTraceManager and
 * report the outcome as a message string instead of throwing. Loading the class registers one
 * instance of itself with MBeanManager under S_BeanName, and this happens after the registry map
 * has been set up.
 */
package com.ai.appframe2.monitor.trace;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;

import java.util.Map;
import java.util.TreeMap;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

public class TraceManagerFactory extends AIMBeanBase {

	public static String S_BeanName = "Appframe:name=TraceManager";

	//保存所有的TraceManagerImpl,一个trace,一个对象
	private static Map m_TraceList = ServiceManager.getCacheManager().getMap("com.ai.appframe2.monitor.trace.TraceManagerFactory.TraceList");

	/**
	 * Registering under result.getId() means a later manager with the same id replaces the earlier
	 * one in the registry.
	 */
	public static ITraceManager createTraceManager(String name, String type) {
		ITraceManager result = new TraceManagerImpl(name, type);
		//添加到列表
		m_TraceList.put(result.getId(), result);

		return result;
	}

	public static ITraceManager getTraceManager(String id) {
		return (ITraceManager) m_TraceList.get(id);
	}
	public static void removeTraceManager(ITraceManager traceManager) {
		m_TraceList.remove(traceManager.getId());
	}
	public static String addLog4jTrace(String traceId) {
		//查到有没有对应的traceId
		ITraceManager manager = getTraceManager(traceId);
		if (manager == null) {
			return "没有找到需要跟踪的对象 " + traceId;
		}

		// The result of addTraceListener decides the message, and a false result is reported as a
		// likely duplicate trace.
		if (manager.addTraceListener(new TraceListenerLog4j(traceId))) {
			return "开始通过Log4j跟踪 " + traceId;
		}
		else {
			return "ERROR:不能通过Log4j跟踪" + traceId + " 请检查是否重复启动了跟踪";
		}
	}
	public static String removeSocketTrace(String traceId, String clientAddr, int clientPort) {
		//查到有没有对应的traceId
		ITraceManager manager = getTraceManager(traceId);
		if (manager == null) {
			return "没有找到需要跟踪的对象 " + traceId;
		}

		manager.removeSocketListener(clientAddr, clientPort);
		return "停止跟踪 " + traceId + "：ip=" + clientAddr + " port=" + clientPort;
	}
	public static String addSocketTrace(String traceId, String clientAddr, int clientPort) {
		//查到有没有对应的traceId
		ITraceManager manager = getTraceManager(traceId);
		if (manager == null) {
			return "没有找到需要跟踪的对象 " + traceId;
		}

		// Checked before construction because building a TraceSocketListener opens the connection
		// and sends a start line straight away.
		if (manager.haveSocketListener(clientAddr, clientPort)) {
			return "重复跟踪:" + traceId;
		}
		if (manager.addTraceListener(new TraceSocketListener(traceId, clientAddr, clientPort))) {
			return "开始跟踪 " + traceId;
		}
		else {
			return "不能跟踪 " + traceId + " 请检查是否重复跟踪";
		}
	}

	public static String[] getTraceIds() {
		//返回m_TraceList的列表
		String[] ids = (String[]) m_TraceList.keySet().toArray(new String[] {
		});
		//做一下排序
		TreeMap map = new TreeMap();
		// Copying the ids into a TreeMap sorts them in natural String order, so ids b and a come
		// back as a, b.
		for (int i = 0; i < ids.length; i++) {
			map.put(ids[i], ids[i]);
		}
		return (String[]) map.keySet().toArray(new String[] {
		});
	}
	public String getTraceNames() {
		String[] list = getTraceIds();
		StringBuffer buffer = new StringBuffer();
		// Joins the sorted ids with newlines and adds no trailing newline; with no traces the
		// result is an empty string.
		for (int i = 0; i < list.length; i++) {
			if(i>0){
				buffer.append("\n");
			}
			buffer.append(list[i]);
		}
		return buffer.toString();
	}
	static {
		//注册mbeans
		MBeanManager.registerMBean(S_BeanName, new TraceManagerFactory());
	}
	/**
	 * Declares the read-only traceNames attribute and three operations, each with impact 1, which
	 * is MBeanOperationInfo.ACTION; removeSocketTrace is not among them.
	 */
	protected void buildDynamicMBeanInfo() {
		MBeanAttributeInfo[] dAttributes =
			{ new MBeanAttributeInfo("traceNames", "java.lang.String", "跟踪列表", true, false, false)

		};

		MBeanOperationInfo[] dOperations =
			{

			new MBeanOperationInfo("getTraceIds", "获得所有的TraceIds", null, "String[]", 1),
			new MBeanOperationInfo("addLog4jTrace", "启动Log4j跟踪器", new MBeanParameterInfo[] {
			new MBeanParameterInfo("traceId", "java.lang.String", "跟踪名称") }, "String", 1),

			new MBeanOperationInfo("addSocketTrace", "启动Socket跟踪器", new MBeanParameterInfo[] {
			new MBeanParameterInfo("traceId", "java.lang.String", "跟踪名称"),
			new MBeanParameterInfo("clientAddr", "java.lang.String", "客户端地址"),
			new MBeanParameterInfo("clientPort", "int", "客户端端口") }, "String", 1) };

		dMBeanInfo = new MBeanInfo(this.getClass().getName(), "跟踪管理器", dAttributes, null, dOperations, null);
	}
}
