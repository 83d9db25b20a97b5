/*
 * Collects, for each interface method, the listeners whose method patterns match it, then passes
 * each proxied call's before, after, exception and OK events to them. addListeners must run first.
 * It matches every listener definition through isListened and getMethodId, and it fills
 * listenerMap. The handle methods look up the invoked Method in that map. handleBefore and
 * handleAfter also report to MethodMonitor, while handleException and handleOK reach only the
 * listeners.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.common.DataType;
import com.ai.appframe2.monitor.CallInfo;
import com.ai.appframe2.monitor.CallManager;
import com.ai.appframe2.monitor.MethodMonitor;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.service.ServiceModuleDefine;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ServiceManagerHandleImpl implements ServiceManagerHandle {
	/**
	 * 保存对应Method对应的需要进行监听的监听器列表
	 */
	Map listenerMap = new HashMap();

	/**
	 * 增加监听类的定义
	 * 
	 * @param interfaceClass
	 * @param define
	 */
	public void addListeners(Class interfaceClass, ServiceModuleDefine.ServicItemDefine define) {
		//获得所有的接口方法
		Method[] methods = interfaceClass.getMethods();
		//获得定义的监听接口
		ServiceModuleDefine.ListenerDefine[] listeners = define.getListenersArray();
		for (int i = 0; i < methods.length; i++) {
			//排除 toString 方法
			if (methods[i].getName().equals("toString")) {
				// Only the no-argument toString is skipped; an overload that takes parameters is
				// still matched.
				if (methods[i].getParameterTypes().length == 0) {
					continue;
				}
			}
			//装载针对方法的事件列表
			List list = new ArrayList();
			for (int j = 0; j < listeners.length; j++) {
				boolean isListen = isListened(listeners[j].getMethod(), methods[i]);
				if (isListen) {
					try {
						AOPHandle listener = null;
						// A POJO listener is created anew for each matching method, so methods do
						// not share one instance; other listener types come from ServiceFactory.
						if (listeners[j].getType().equals(listeners[j].TYPE_POJO)) {
							//如果是普通POJO，直接调用该类的方法
							listener = (AOPHandle) Class.forName(listeners[j].getName()).newInstance();
						} else {
							//此处要判断，事件类是服务还是普通类
							listener = (AOPHandle) ServiceFactory.getService(listeners[j].getName());
						}
						list.add(listener);
					} catch (Exception e) {
						// Failing to build any one listener aborts the whole call, and entries
						// already put for earlier methods stay in the map.
						throw new RuntimeException("Failed to load listener " + listeners[j].getName(), e);
					}

				}
			}
			if (list.size() > 0) {
				// put replaces any list that an earlier call stored for this method.
				this.listenerMap.put(methods[i], list);
			}

		}
	}

	public void handleBefore(CallInfo statement, BaseProxy obj, Method method, Object[] args, long runTime) {
		// The monitor is told first; the listeners then run in the order their definitions were
		// listed.
		MethodMonitor.handleBefore(CallManager.getClientInfo(), statement, null, DataType.getClassName(method.getReturnType()), args, runTime);
		Object tmp = this.listenerMap.get(method);
		if (tmp != null) {
			List listenList = (List) tmp;
			for (int i = 0; i < listenList.size(); i++) {
				((AOPHandle) listenList.get(i)).handleBefore(statement, obj, method, args, runTime);
			}
		}
	}

	public void handleAfter(CallInfo statement, BaseProxy obj, Method method, Object[] args, Object returnObj, Throwable exception, long runTime, long finishTime) {
		MethodMonitor.handleAfter(CallManager.getClientInfo(), statement, null, DataType.getClassName(method.getReturnType()), args, returnObj, exception, runTime, finishTime);
		Object tmp = this.listenerMap.get(method);
		if (tmp != null) {
			List listenList = (List) tmp;
			for (int i = 0; i < listenList.size(); i++) {
				((AOPHandle) listenList.get(i)).handleAfter(statement, obj, method, args, returnObj, exception, runTime, finishTime);
			}
		}
	}

	public void handleException(CallInfo statement, BaseProxy obj, Method method, Object[] args, Throwable exception, long runTime, long finishTime) {
		Object tmp = this.listenerMap.get(method);
		if (tmp != null) {
			List listenList = (List) tmp;
			for (int i = 0; i < listenList.size(); i++) {
				((AOPHandle) listenList.get(i)).handleException(statement, obj, method, args, exception, runTime, finishTime);
			}
		}
	}

	public void handleOK(CallInfo statement, BaseProxy obj, Method method, Object[] args, Object returnObj, long runTime, long finishTime) {
		Object tmp = this.listenerMap.get(method);
		if (tmp != null) {
			List listenList = (List) tmp;
			for (int i = 0; i < listenList.size(); i++) {
				((AOPHandle) listenList.get(i)).handleOK(statement, obj, method, args, returnObj, runTime, finishTime);
			}
		}
	}

	/**
	 * 生成方法的Id
	 * 
	 * @param method
	 * @return
	 */
	private String getMethodId(Method method) {
		// Builds name(Type,Type), with each type cut to the text after its last dot. If DataType
		// names the parameters java.lang.String and int, save gives save(String,int); a method
		// without parameters gives size().
		Class[] parameterClazz = method.getParameterTypes();
		StringBuffer methodId = new StringBuffer(method.getName());
		methodId.append("(");
		for (int i = 0; i < parameterClazz.length; i++) {
			String paramTypeName = DataType.getClassName(parameterClazz[i]);
			paramTypeName = paramTypeName.substring(paramTypeName.lastIndexOf(".") + 1);
			methodId.append(paramTypeName).append(",");
		}
		// Drops the trailing comma the loop leaves; with no parameters there is none to drop.
		if (parameterClazz.length > 0) {
			methodId.deleteCharAt(methodId.length() - 1);
		}
		methodId.append(")");
		return methodId.toString();
	}

	/**
	 * 判断是否为监听方法
	 * 
	 * @param listenedMethod
	 * @param aMethod
	 * @return
	 */
	private boolean isListened(String listenedMethod, Method aMethod) {
		// A blank pattern or "*" matches every method.
		if (StringUtils.isBlank(listenedMethod) || "*".equals(listenedMethod)) {
			return true;
		}
		String[] methods = StringUtils.split(listenedMethod, ";");
		String methodId = getMethodId(aMethod);
		for (int j = 0; j < methods.length; j++) {
			if (methods[j].indexOf("*") > -1) {
				// The text from the first "*" on is dropped, and the rest is a prefix test: "get*"
				// matches getUser(String), and a lone "*" in a list becomes empty and matches
				// everything. The truncated pattern is also used by the checks below.
				methods[j] = methods[j].substring(0, methods[j].indexOf("*"));
				if (methodId.indexOf(methods[j]) == 0) {
					return true;
				}
			}
			// A pattern without "(" is compared with the method name alone, so "save" matches
			// every overload of save.
			if (methods[j].indexOf("(") < 0) {
				//方法中无参数
				String tmp = methodId.substring(0, methodId.indexOf("("));
				if (methods[j].equals(tmp)) {
					return true;
				}
			}
			// Otherwise the full id must match, as in save(String,int).
			if (methods[j].equals(methodId)) {
				return true;
			}
		}
		return false;
	}
}
