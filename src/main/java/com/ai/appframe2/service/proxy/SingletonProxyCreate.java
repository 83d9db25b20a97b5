/*
 * Generates Java source for a proxy that implements BaseProxy and the service interface; each
 * method body just calls the same method on the superclass.
 */
package com.ai.appframe2.service.proxy;

import java.lang.reflect.Method;

public class SingletonProxyCreate extends BaseProxyCreate {
	
	public SingletonProxyCreate() {
		
	}
	
	/**
	 * 获得代理类应该要实现的接口
	 */
	public String getInterfaces(Class interfaceClass){
		return BaseProxy.class.getName()+","+interfaceClass.getName();
	}
	
	public void fillMethodBody(StringBuffer sb,Method method,String parameterClassStr,String parameterObjectStr,Class serviceInterface) throws Exception{
			Class[] parameterClazz = method.getParameterTypes();
			if (method.getReturnType().equals(void.class)) {
				sb.append("super."+method.getName() + "(");
			}else{
				// For a non-void find with two parameters, this produces resultReal =
				// super.find(var0,var1); the arguments are always named var0, var1 and so on.
				sb.append(" resultReal = super."+method.getName() + "(");
			}
			for (int j = 0; j < parameterClazz.length; j++) {
				sb.append("var" + j);
				if (j != parameterClazz.length - 1) {
					sb.append(",");
				}
			}
			sb.append(");\n");
	}
}
