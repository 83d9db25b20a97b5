/*
 * Generates Java source text for a proxy whose methods forward each call through
 * ServiceServletClient. The proxy implements ServletProxy and the service interface, and it gets a
 * contextName field with a getter and a setter. Each generated method packs the service name,
 * method name, parameter class names and values into a RemoteCallDefine. It then executes the
 * define, rethrows any error the define carries and reads the result.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.common.DataType;

import java.lang.reflect.Method;

public class ServletProxyCreate extends BaseProxyCreate {

	public ServletProxyCreate() {

	}

	/**
	 * 获得代理类应该要实现的接口
	 */
	public String getInterfaces(Class interfaceClass) {
		return ServletProxy.class.getName() + "," + interfaceClass.getName();
	}

	/**
	 * 获得代理类的属性
	 */
	public String getFields(Class interfaceClass, String packageName, String proxyClassName, Class serviceInterface) throws Exception {
		StringBuffer sb = new StringBuffer();
		// The parent's fields come first. contextName starts as null, so calls resolve their
		// address through the service factory until the field is set.
		sb.append(super.getFields(interfaceClass, packageName, proxyClassName, serviceInterface)).append("protected String contextName = null;");
		return sb.toString();
	}

	/**
	 * 获得代理类的属性方法 public
	 */
	public String getInterfaceMethods(Class interfaceClass, String packageName, String proxyClassName, Class serviceInterface) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(super.getInterfaceMethods(interfaceClass, packageName, proxyClassName, serviceInterface));
		sb.append("public String getContextName(){return this.contextName;}\n");
		sb.append("public void setContextName(String aContextName){this.contextName =aContextName;}\n");
		return sb.toString();
	}

	public void fillMethodBody(StringBuffer sb, Method method, String parameterClassStr, String parameterObjectStr, Class serviceInterface) throws Exception {
		Class[] parameterClazz = method.getParameterTypes();
		// Start Body 生成远程调用定义
		sb.append("\n").append(RemoteCallDefine.class.getName()).append(" define = new ").append(RemoteCallDefine.class.getName()).append("();\n");
		sb.append(" define.setClassName(getServiceName()); \n");
		sb.append(" define.setMethodName(\"" + method.getName() + "\"); \n");
		// Zero-parameter methods get empty arrays; otherwise parameterClassStr and
		// parameterObjectStr are pasted into the array initializers exactly as given.
		if (parameterClazz.length == 0) {
			sb.append(" define.setParameterClassNames(new String[0]);\n");
			sb.append(" define.setParameterObjects(new Object[0]);\n");
		} else {
			sb.append(" define.setParameterClassNames(new String[]{" + parameterClassStr + "});\n");
			sb.append(" define.setParameterObjects(new Object[]{" + parameterObjectStr + "});\n");
		}
		sb.append("\n").append(ServiceServletClient.class.getName()).append(".execute(define,contextName);\n");
		sb.append("if(define.getError() != null){\n");
		// The error is thrown as it is, so a checked exception stored in the define reaches the
		// caller as declared by the interface method.
		sb.append(" throw define.getError();\n");
		sb.append(" }\n");
		if (!method.getReturnType().equals(void.class)) {
			// A primitive result arrives boxed. The generated line casts it to the wrapper type
			// that DataType names and calls DataType's conversion method to unwrap it; a void
			// method gets no assignment at all.
			if (method.getReturnType().isPrimitive()) {
				// 如果是基本类型转换成包裹类型
				sb.append(" resultReal = ((").append(DataType.getJavaObjectType(DataType.getClassName(method.getReturnType()))).append(")").append("define.getReturnObject()).").append(
						DataType.getToSimpleDataTypeFunction(DataType.getClassName(method.getReturnType()))).append("();").append("\n");
			} else {
				sb.append(" resultReal = (" + DataType.getClassName(method.getReturnType()) + ")define.getReturnObject();").append("\n");
			}
		}
	}
}
