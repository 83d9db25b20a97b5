/*
 * Client side of the remote call. It serializes a RemoteCallDefine, posts it to ServiceServlet
 * under a web context and stores the single object read back into the define. That object becomes
 * the error when it is a Throwable and the return value otherwise.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.service.ServiceFactory;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet的Client端服务调用
 */
public class ServiceServletClient {
	private static transient Log log = LogFactory.getLog(ServiceServletClient.class);

	/**
	 * 直接进行服务调用，上下文从服务工厂中获取
	 * 
	 * @param define
	 */
	public static void execute(RemoteCallDefine define) {
		execute(define, null);
	}

	/**
	 * 直接调用请求
	 * 
	 * @param className
	 * @param methodName
	 * @param contextName
	 * @param parameterClassNames
	 * @param parameterObjects
	 */
	public static Object execute(String className, String methodName, String contextName, String[] parameterClassNames, Object[] parameterObjects) {
		RemoteCallDefine define = new RemoteCallDefine();
		define.setClassName(className);
		define.setMethodName(methodName);
		define.setParameterClassNames(parameterClassNames);
		define.setParameterObjects(parameterObjects);
		execute(define, contextName);
		if (define.getError() != null) {
			// The two-argument execute has already thrown any RuntimeException, so only checked
			// exceptions and Errors are wrapped here.
			throw new RuntimeException(define.getError());
		}
		return define.getReturnObject();
	}

	/**
	 * 调用远程服务，上下文不是http地址时从服务工厂中获取
	 * 
	 * @param define
	 * @param contextName
	 */
	public static void execute(RemoteCallDefine define, String contextName) {
		HttpURLConnection urlConn = null;
		boolean hasError = false;
		try {
			if (contextName == null || (contextName.indexOf("http://") < 0 && contextName.indexOf("https://") < 0)) {
				contextName = ServiceFactory.getServiceFactoryInterface().getWebContext(contextName);
			}
			// For example, a context ending in /app becomes .../app/ServiceServlet.
			contextName = contextName + "/ServiceServlet";
			log.debug(define.getClassName() + ":" + contextName);
			URL url = new URL(contextName);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setDoOutput(true);
			urlConn.setRequestMethod("POST");
			urlConn.setRequestProperty("Content-Type", "multipart/form-data"); // 设置提交内容类型
			ObjectOutputStream oos = new ObjectOutputStream(urlConn.getOutputStream());
			oos.writeObject(define);
			// The request body must be complete and closed before getInputStream, which sends the
			// request and waits for the reply.
			oos.close();
			ObjectInputStream ino = new ObjectInputStream(urlConn.getInputStream());
			urlConn.connect();
			Object r = ino.readObject();
			if (r instanceof Throwable) {
				hasError = true;
				define.setError((Throwable) r);
			} else {
				define.setReturnObject(r);
			}
		} catch (Exception e) {
			log.error("调用远程服务" + define.getClassName() + ":" + contextName + "失败:" + e.getMessage());
			// Transport and serialization failures reach the caller unchecked; an error reported
			// by the server is handled after the finally block instead.
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new RuntimeException(e);
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		// A checked exception stays in define, for the proxy to throw as its method declares.
		if (hasError && define.getError() instanceof RuntimeException) {
			throw (RuntimeException) define.getError();
		}
	}
}
