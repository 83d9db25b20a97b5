package com.ai.appframe2.service.proxy;

import java.lang.reflect.Method;

/**
 * <p>Description: AOP类代理生成器</p>
 *
 */
public class AOPProxyCreate extends BaseProxyCreate{
	/**
	 * 得到实现的接口
	 *
	 * @param interfaceClass 要代理的服务接口
	 * @return 实现的接口列表
	 */
	public String getInterfaces(Class interfaceClass) {
		// This is a comma-separated list for the template's implements clause, with AOPProxy first
		// and then the service interface.
		return AOPProxy.class.getName() + "," + interfaceClass.getName();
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
	public String getFields(Class interfaceClass,String packageName,String proxyClassName,Class serviceInterface)
	                     throws Exception{
		StringBuffer sb = new StringBuffer();
		sb.append(super.getFields(interfaceClass,packageName,proxyClassName,serviceInterface));
		// _impl is typed as the service interface, so generated calls need no cast.
		// setTargetObject casts on assignment, so an object that does not implement the interface
		// fails with ClassCastException there.
		sb.append("protected ").append(interfaceClass.getName()).append(" _impl = null;");
		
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
    public String getInterfaceMethods(Class interfaceClass,String packageName,String proxyClassName,Class serviceInterface)
    	throws Exception{
    	StringBuffer sb = new StringBuffer();
		sb.append(super.getInterfaceMethods(interfaceClass,packageName,proxyClassName,serviceInterface));
		sb.append("public Object getTargetObject(){\n return _impl ; \n}\n");
		sb.append("public void setTargetObject(Object obj){\n  _impl =(")
		  .append(interfaceClass.getName()).append(")obj; \n}");
		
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
    public void fillMethodBody(StringBuffer sb,Method method,String parameterClassStr,String parameterObjectStr,Class serviceInterface) throws Exception {
    	Class parameterClazz[] = method.getParameterTypes(); 	
    	
    	// For non-void methods the result goes to resultReal, which the base class declares
    	// through VM_RESULT_REAL.
    	if(method.getReturnType().equals(void.class)){
    		sb.append("_impl."+method.getName()+"(");
    	}else{
    		sb.append(" resultReal = _impl."+method.getName()+"(");
    	    	
    	}
    	
		//regenerate the parameters
		for(int j = 0 ; j<parameterClazz.length; j++){
			// The argument names var0..varN must match those used in getProxyMethodSource. With no
			// parameters this yields "_impl.m();".
			sb.append("var"+j);
			if(j!=parameterClazz.length-1){
				sb.append(",");
			}
		}
		sb.append(");\n");
    }
}
