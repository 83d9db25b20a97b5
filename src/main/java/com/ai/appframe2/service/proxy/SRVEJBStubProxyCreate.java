/*
 * Supplies the stub-specific parts of a generated proxy's source to BaseProxyCreate: the
 * implemented interfaces, an _impl field of the service interface type with its getter and setter,
 * and each forwarding method body. Each body is fixed text from a Velocity template followed by a
 * call on _impl that passes srvParam ahead of the original arguments. This matches the extra first
 * parameter that SRVInterfaceCreate puts on every interface method.
 */
package com.ai.appframe2.service.proxy;

import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.app.Velocity;

public class SRVEJBStubProxyCreate extends BaseProxyCreate
{
	/**
	 * It is filled on the first fillMethodBody call and reused for every later method and class.
	 */
	private static String EJB_BEFORE_METHOD_BODY = null;

	private static String EJBSTUB_METHOD_BEFORE_BODY = "template/ServiceEjbStubMethodBody.vm";

	/**
	 * 该代理生成的类需要实现的接口
	 * 
	 * @param interfaceClass
	 *            业务组件自己的接口
	 * @return 接口列表
	 */
	@Override
	public String getInterfaces(Class interfaceClass)
	{
		return AOPProxy.class.getName() + "," + interfaceClass.getName();
	}

	@Override
	public String getFields(Class interfaceClass, String packageName,
			String proxyClassName,
			Class serviceInterface) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append(super.getFields(interfaceClass, packageName, proxyClassName,
				serviceInterface));

		sb.append("protected ").append(serviceInterface.getName()).append(
				" _impl = null;");
		return sb.toString();
	}

	@Override
	public String getInterfaceMethods(Class interfaceClass,
			String packageName, String proxyClassName,
			Class serviceInterface) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append(super.getInterfaceMethods(interfaceClass, packageName,
				proxyClassName, serviceInterface));
		sb.append("public Object getTargetObject(){\n return _impl ; \n}\n");

		// The generated setTargetObject casts to the service interface, so it throws
		// ClassCastException when it is handed an object of another type.
		sb.append("public void setTargetObject(Object obj){\n  _impl =(").append(
				serviceInterface.getName()).append(")obj; \n}");
		return sb.toString();
	}

	@Override
	public void fillMethodBody(StringBuffer sb, Method method,
			String parameterClassStr,
			String parameterObjectStr, Class serviceInterface) throws Exception
	{
		if (EJB_BEFORE_METHOD_BODY == null)
		{
			Properties p = new Properties();
			p.put("resource.loader", "class");
			p.put("class.resource.loader.class",
					"org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
			Velocity.init(p);
			StringWriter sw = new StringWriter();
			Template template = Velocity.getTemplate(EJBSTUB_METHOD_BEFORE_BODY,
					"GBK");
			template.merge(null, sw);
			sw.flush();
			EJB_BEFORE_METHOD_BODY = sw.getBuffer().toString();
			sw.close();
		}
		sb.append(EJB_BEFORE_METHOD_BODY);
		// For int foo(String a, int b) this appends " resultReal =
		// _impl.foo(srvParam,var0,var1);\n", and a void method drops the assignment. srvParam,
		// resultReal and the varN names must be declared by the template text or the surrounding
		// generated code for the source to compile.
		Class[] parameterClazz = method.getParameterTypes();
		// 报参数，调用
		if (method.getReturnType().equals(void.class))
		{
			sb.append("_impl." + method.getName() + "(");
		}
		else
		{
			sb.append(" resultReal = _impl." + method.getName() + "(");
		}
        sb.append("srvParam");
		for (int j = 0; j < parameterClazz.length; j++)
		{
			sb.append(",");
			sb.append("var" + j);
		}
		sb.append(");\n");
	}

}
