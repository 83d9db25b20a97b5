/*
 * Serves one remote call. It reads a call definition from the stream, invokes the named public
 * method on the target service by reflection and writes the result back. A service that
 * ServiceFactory cannot supply is loaded through AIClassLoader and built with its no-argument
 * constructor.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.common.AIClassLoader;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.service.ServiceFactory;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet的服务方实现
 */
public class ServiceRemoteImpl {
	private static transient Log log = LogFactory.getLog(ServiceRemoteImpl.class);
	// 请求中只允许反序列化的类：调用定义及常用的参数类型，其余拒绝
	private static final ObjectInputFilter REQUEST_CLASSES = ObjectInputFilter.Config
			.createFilter("java.lang.*;java.util.**;java.math.*;java.sql.*;com.ai.**;!*");

	public static void execute(ObjectInputStream in, ObjectOutputStream out) throws IOException {
		try {
			// The filter has to be set before anything is read from the stream.
			in.setObjectInputFilter(REQUEST_CLASSES);
			RemoteCallDefine define = (RemoteCallDefine) in.readObject();
			Object service = null;
			Class tmpClass = null;
			try {
				service = ServiceFactory.getService(define.getClassName());
				tmpClass = service.getClass();
			} catch (Exception e) {
				// 有可能服务未注册
				log.warn("未获取到服务：" + define.getClassName());
				tmpClass = AIClassLoader.getInstance().loadClass(define.getClassName());
				service = tmpClass.newInstance();
			}
			String[] pClassNames = define.getParameterClassNames();
			Class[] pClasses = new Class[pClassNames.length];
			for (int i = 0; i < pClassNames.length; i++) {
				pClasses[i] = DataType.getJavaClass(pClassNames[i]);
			}
			Method tmpMethod = tmpClass.getMethod(define.getMethodName(), pClasses);
			Object result = tmpMethod.invoke(service, define.getParameterObjects());
			define.setReturnObject(result);
			out.writeObject(result);
		} catch (Throwable ex) {
			// Reflection wraps a method's own exception in InvocationTargetException, so when
			// there is a cause, the client receives the cause instead of a result.
			if (ex.getCause() != null) {
				// 将异常捕捉
				log.error("远程请求失败", ex.getCause());
				out.writeObject(ex.getCause());
			} else {
				// 将异常捕捉
				log.error("远程请求失败", ex);
				out.writeObject(ex);
			}
		}
	}
}
