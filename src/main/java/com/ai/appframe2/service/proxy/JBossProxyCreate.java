/*
 * Generates proxies that send each call to a remote service through JBoss Remoting. The generated
 * class gets a contextName field with accessors, and that value is used as the InvokerLocator
 * address. contextName must therefore be set before any proxied method is called. Each generated
 * method packs the class name, method name, parameter types and values into a RemoteCallDefine and
 * opens a new Client. It invokes, disconnects, then casts the response into resultReal.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.common.DataType;

import java.lang.reflect.Method;

import org.jboss.remoting.Client;
import org.jboss.remoting.InvokerLocator;

/**
 * <p>Description: JBoss远程类代理生成器</p>
 *
 */
public class JBossProxyCreate extends BaseProxyCreate{
	/**
	 * 得到实现的接口
	 *
	 * @param interfaceClass 要代理的服务接口
	 * @return 实现的接口列表
	 */
	public String getInterfaces(Class interfaceClass) {
		return JBossProxy.class.getName() + "," + interfaceClass.getName();
	}
	
	/**
	 * 得到要生成的字段
	 * field:
	 * 
	 * @param interfaceClass 代理类
	 * @param packageName 包名
	 * @param proxyClassName 代理类名
	 * @param serviceInterface ServiceInterface接口
	 * @return 字段
	 */
	public String getFields(Class interfaceClass,String packageName,String proxyClassName,Class serviceInterface) throws Exception{
		StringBuffer sb = new StringBuffer();
		// The base getFields returns an empty string, so only the contextName declaration is added
		// here.
		sb	.append(super.getFields(interfaceClass,packageName,proxyClassName,serviceInterface))
			.append("protected String contextName = null;");
		
		return sb.toString();
	}
	
    /**
     * 得到interface中定义的访问器方法
     * interfaces method
     * 
     * @param interfaceClass 代理类
	 * @param packageName 包名
	 * @param proxyClassName 代理类名
	 * @param serviceInterface ServiceInterface接口
     * @return interface中定义的访问器方法
     */
    public String getInterfaceMethods(Class interfaceClass,String packageName,String proxyClassName,Class serviceInterface) throws Exception{
    	StringBuffer sb = new StringBuffer();
    	sb.append(super.getInterfaceMethods(interfaceClass,packageName,proxyClassName,serviceInterface));
    	sb.append("public String getContextName(){return this.contextName;}\n");
    	sb.append("public void setContextName(String aContextName){this.contextName =aContextName;}\n");
    	
    	return sb.toString();
    }
	
    /** 
     * 填充方法体
     * 
     * @param sb 要填充方法体stringbuffer
     * @param method 方法参数
     * @param parameterClassStr 参数类型串，如，"java.lang.String","int"
     * @param parameterObjectStr 参数值对象串，如，var0,new Long(1)
     */
     public void fillMethodBody(StringBuffer sb,Method method,String parameterClassStr,String parameterObjectStr,Class serviceInterface) throws Exception{
    	Class parameterClazz[] = method.getParameterTypes(); 	
    	
    	// getServiceName() is resolved in the generated class, not in this generator.
    	sb.append("\n").append( RemoteCallDefine.class.getName() ).append(" define = new ").append( RemoteCallDefine.class.getName() ).append("();\n");
    	sb.append(" define.setClassName(getServiceName()); \n");
    	sb.append(" define.setMethodName(\""+method.getName()+"\"); \n");
    	// Methods without parameters get empty arrays rather than empty initializer lists.
    	if(parameterClazz.length==0){
    		sb.append(" define.setParameterClassNames(new String[0]);\n");
        	sb.append(" define.setParameterObjects(new Object[0]);\n");
    	}else{
        	// Uses the quoted type names and boxed values that getProxyMethodSource built for
        	// varN.
        	sb.append(" define.setParameterClassNames(new String[]{"+parameterClassStr+"});\n");
        	sb.append(" define.setParameterObjects(new Object[]{"+parameterObjectStr+"});\n");
    	}
    	sb.append("\n");
    	// A new locator and client are built for every call, from contextName at call time.
    	sb.append( InvokerLocator.class.getName()).append( " locator = new ").append( InvokerLocator.class.getName() ).append("(contextName);\r\n");
        sb.append( Client.class.getName() ).append( " remotingClient = new " ).append( Client.class.getName() ).append( "(locator);\r\n" );
        sb.append("remotingClient.connect();\r\n");
        sb.append("Object response = null;\r\n");
        sb.append("try{\r\n");
        sb.append("response = remotingClient.invoke(define);\r\n");
        // Disconnect runs in finally, so the client is released even when invoke throws; connect()
        // comes before the try, so a failed connect skips it.
        sb.append("}finally{\r\n");
        sb.append("remotingClient.disconnect();\r\n");
        sb.append("}\r\n");
    	
    	if(method.getReturnType().equals(void.class)){
    		
    	}else{
    		// Primitive results are cast to the wrapper type and unwrapped, e.g. an int return
    		// uses ((wrapper)response) plus the to-simple method; void methods emit nothing after
    		// the call.
    		if(method.getReturnType().isPrimitive()){
          		sb.append(" resultReal = ((").append(DataType.getJavaObjectType(DataType.getClassName(method.getReturnType()))).append(")")
					                .append("response).")
					                .append(DataType.getToSimpleDataTypeFunction(DataType.getClassName(method.getReturnType())))
					                .append("();").append("\n");
			}else{
				sb.append( " resultReal = (" + DataType.getClassName(method.getReturnType())+")response;").append("\n");
			}

    	}
    }
}
