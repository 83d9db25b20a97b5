/*
 * Generates Java source for service proxy classes from two Velocity templates on the classpath.
 * ClassLoaderUtil then either compiles that source to bytecode or writes it to a file.
 * getProxySource fills the class template with the package, the class name, and the interfaces,
 * fields and accessor methods returned by overridable hooks. It also adds one block for each
 * public interface method, rendered by getProxyMethodSource from the method template. Subclasses
 * must supply getInterfaces and should override fillMethodBody, whose base version throws; the
 * other hooks return empty strings by default. Both templates are cached in static fields after
 * their first load.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.service.ServiceModuleDefine;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * <p>Description: 代理基类</p>
 * 代理抽取出的共同部分
 * 
 */
public abstract class BaseProxyCreate {
	
	//是否是多数据中心
	private boolean isMultCenter = false;

	public BaseProxyCreate() {
		// The multi-center flag is read once per instance, so an existing generator keeps the
		// value it saw when it was built.
		isMultCenter = CenterFactory.isMultCenter();
	}
	
	/**
	 * 返回生成代码时所属类型
	 * 
	 * @return 生成代码时所属类型
	 */
	public String getProxyType() {
		return BaseProxy.class.getName();
	}
	
	/**
	 * 创建proxy对象
	 * 
	 * @param proxyName 属性代理类名称
	 * @param interfaceClass 代理类开发的接口
	 * @return class字节码文件
	 */
	public byte[] createProxyClass(String proxyName,Class interfaceClass,ServiceModuleDefine.ServicItemDefine define)
				throws Exception{
		// Delegates with a null serviceInterface.
		return createProxyClass(proxyName,interfaceClass,null,define);
	}
	
	/**
	 * 创建proxy对象
	 * 
	 * @param proxyName 属性代理类名称
	 * @param interfaceClass 代理类实现的接口
	 * @param serviceInterface ServiceInterface接口
	 * @return class字节码文件
	 */
	public byte[] createProxyClass(String proxyName,Class interfaceClass,Class serviceInterface, ServiceModuleDefine.ServicItemDefine define)
				throws Exception{
		
		String source = getProxySource(interfaceClass,proxyName,serviceInterface,define);
		
		// Renders first, then hands the full source text to the compiler; any template or compile
		// failure is thrown to the caller.
		return ClassLoaderUtil.complieJavaCode(proxyName,source);	
	}
	
	/**
	 * 创建proxy java文件
	 * 
	 * @param proxyName 属性代理类名称
	 * @param interfaceClass 代理类实现的接口
	 * @param serviceInterface ServiceInterface接口
	 */
	public void createJavaFile(String proxyName,Class interfaceClass,Class serviceInterface, ServiceModuleDefine.ServicItemDefine define)
				throws Exception{
		
		String source = getProxySource(interfaceClass,proxyName,serviceInterface,define);
		
		ClassLoaderUtil.writeJavaFile(proxyName,source);
	}
	
	
	/**
	 * get proxy source
	 * 
	 * @param interfaceClass 代理类实现的接口
	 * @param proxyName 代理类名称
	 * @return 代理源代码
	 */
	public String getProxySource(Class interfaceClass,String proxyName,ServiceModuleDefine.ServicItemDefine define)
				throws Exception{
		return getProxySource(interfaceClass,proxyName,null,define);
		
	}
	
	/**
	 * get proxy source
	 * 
	 * @param interfaceClass 虚接口
	 * @param proxyName 实现类名称
	 * @param serviceInterface ServiceInterface接口
	 * @return 代理源代码
	 */
	public String getProxySource(Class interfaceClass,String proxyName,Class serviceInterface,ServiceModuleDefine.ServicItemDefine define)
			throws Exception{
		VelocityContext context = new VelocityContext();
		
		// Splits at the last dot, e.g. "a.b.XProxy" gives "package a.b;" and "XProxy"; a dotless
		// name gives an empty package line and the whole name as the class name. The hooks receive
		// this full "package ...;" statement, not a bare package name.
		int index = proxyName.lastIndexOf(".");
		String packageName = "";
		String proxyClassName = proxyName;
		if(index>0){
			packageName = "package " + proxyName.substring(0,index)+";";
			proxyClassName = proxyName.substring(index+1);
		}
		
		context.put("VM_PACKAGE",packageName);
		context.put("VM_CLASS_NAME",proxyClassName);
		context.put("VM_SUPER_CLASS",geSuperClass(interfaceClass));
		context.put("VM_INTERFACES",getInterfaces(interfaceClass));
		context.put("VM_INTERFACE_NAME",interfaceClass.getName());
			
		//fields
		context.put("VM_FIELDS",getFields(interfaceClass,packageName,proxyClassName,serviceInterface)		);
		context.put("VM_METHODS",getInterfaceMethods(interfaceClass,packageName,proxyClassName,serviceInterface));
		
		// getMethods also returns public methods inherited from super-interfaces, so each one gets
		// a generated body.
		Method methods[] = interfaceClass.getMethods();
		StringBuffer sb = new StringBuffer();
		for(int i = 0;i<methods.length;i++){
			sb.append(getProxyMethodSource(methods[i],define,serviceInterface));
		}
		
		context.put("VM_INTERFACE_METHODS",sb.toString());
		
		String body = "";		
		StringWriter sw = null;
		BufferedWriter writer = null;
		
	    try{
			sw = new StringWriter();
			writer  = new BufferedWriter(sw);
			// The first call may run Velocity.init through getClassTemplate before the template is
			// merged.
			getClassTemplate().merge(context,writer);
			
			writer.flush();
			
			body =  sw.getBuffer().toString();
	    }finally{
	    	// Closing happens after the buffer has been read into body, so the result is not
	    	// affected.
	    	if(writer!=null)
	    		writer.close();
	    	if(sw!=null)
				sw.close();
	    }
	    
		return body;
	}
	
    /**
     * Returns an empty string here, which leaves VM_SUPER_CLASS empty unless a subclass overrides
     * it.
     */
    public String geSuperClass(Class interfaceClass){
		return "";
    }
  
	/**
	 * 得到实现的接口
	 *
	 * @param interfaceClass 要代理的服务接口
	 * @return 实现的接口列表
	 */
	public abstract String getInterfaces(Class interfaceClass);
	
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
		return "";
	}
	
    /**
     * 得到接口中定义的访问器方法
     * interfaces method
     * 
     * @param interfaceClass 代理类
	 * @param packageName 包名
	 * @param proxyClassName 代理类名
	 * @param serviceInterface ServiceInterface接口
     * @return interface中定义的访问器方法
     */
    public String getInterfaceMethods(Class interfaceClass,String packageName,String proxyClassName,Class serviceInterface) throws Exception{
    	return "";
    }
    
	
	/**
	 * 得到代理方法实现体
	 * @param method 方法
	 * @param define 配置信息
	 * @param serviceInterface ServiceInterface接口
	 * @return　代理方法实现体
	 */
	public String getProxyMethodSource(Method method,ServiceModuleDefine.ServicItemDefine define,Class serviceInterface) throws Exception{
		VelocityContext context = new VelocityContext();
		
		String vm_method_modify = DataType.getModifyName(method.getModifiers());
		String vm_return_type = DataType.getClassName(method.getReturnType());

		String vm_method_name = method.getName();
		Class parameterClazz[] = method.getParameterTypes();
		
		List vm_params = new ArrayList();
		for(int j = 0;j<parameterClazz.length;j++){
			vm_params.add(DataType.getClassName(parameterClazz[j]));
		}
		
		Class exceptionClazz[] = method.getExceptionTypes();
		ClassLoaderUtil.sortExceptions(exceptionClazz);
		List vm_exceptions = new ArrayList();

		boolean vm_has_throwable = false;
		// Collects the names of the declared exceptions and records whether Throwable itself is
		// one of them.
		if(null != exceptionClazz && exceptionClazz.length !=0 ){
			for(int j = 0;j<exceptionClazz.length;j++){
				if(exceptionClazz[j].equals(Throwable.class))
					vm_has_throwable = true;
				
				vm_exceptions.add(exceptionClazz[j].getName());
			}
		}
		
		StringBuffer tmp = new StringBuffer();
		beforeMethodBody(tmp, method);
		String vm_before_method = tmp.toString();
		
		tmp = new StringBuffer();
		String parameterClassStr = "";
		String parameterObjectStr = "";
		
		// Builds three strings in step for each parameter j: quoted type names, value expressions
		// (primitives wrapped in "new <wrapper>(varJ)"), and "args[j] = ...;" lines. For (String,
		// int) the type string is "\"java.lang.String\",\"int\"". Parameters are referred to as
		// var0, var1, and so on, the same names fillMethodBody implementations use.
		for(int j = 0;j<parameterClazz.length;j++){
			if(j>0){
				parameterClassStr += ",";
				parameterObjectStr += ",";
			}
			
			parameterClassStr+="\"" +  DataType.getClassName(parameterClazz[j]) + "\"";
			if(parameterClazz[j].isPrimitive()){
				parameterObjectStr+=" new " + DataType.getJavaObjectType(DataType.getClassName(parameterClazz[j])) + "(var" +j +")";
			}else{
				parameterObjectStr+= "var" + j;
			}
			
			tmp.append("args[" + j +"] = ");
			if(parameterClazz[j].isPrimitive()){
				tmp.append("new " + DataType.getPrimitiveClass(parameterClazz[j]).getName() +"(var"+j+")");
			}else{
				tmp.append("var"+j);
			}
			tmp.append(";\n");
		}
		String vm_args = tmp.toString();
		
		int vm_method_hashcode = getMethodHashCode(method);
		String vm_result_real = "";
		// resultReal is declared only for non-void returns; subclass bodies assign to it under
		// that name.
		if(!method.getReturnType().equals(void.class)){
			vm_result_real = DataType.getClassName(method.getReturnType()) + " resultReal;";
		}

		// define must not be null. A null method entry leaves caching and routing off for that
		// method.
		ServiceModuleDefine.ServiceMethod  defineMethod = define.getServiceMethod(method);
		
		boolean vm_is_void = method.getReturnType().equals(void.class);
		
		boolean vm_is_cache = false;
		String vm_cache_map = "";
		boolean vm_is_primitive = method.getReturnType().isPrimitive();
		String vm_null_value = "null";
		String vm_primitive_class = "";
		String vm_to_simple_func = DataType.getToSimpleDataTypeFunction(method.getReturnType());
		
		//加入缓存时
		if(defineMethod!=null && define.getUseServicImplDefine().isCache() && defineMethod.isIsCache()){
			vm_is_cache = true;
			vm_cache_map = getCacheMapName(method);
		}
				
		// void.class counts as primitive in reflection, hence the void check before taking a null
		// value; the wrapper class name is still looked up for void.
		if(method.getReturnType().isPrimitive()){
			if(!vm_is_void){
				vm_null_value = DataType.getNullValueString(method.getReturnType());
			}
			vm_primitive_class = DataType.getPrimitiveClass(method.getReturnType()).getName();
		}
		
		String vm_route_type = "";
		String vm_route_value_type = "";
		String vm_route_param = "null";
		
		// Routing values are emitted only in multi-center mode for configured methods, e.g. route
		// parameter 1 becomes the expression "var1".
		if(isMultCenter && defineMethod!=null){
			vm_route_type = defineMethod.getRouteType();
			vm_route_value_type = defineMethod.getRouteValueType();
			vm_route_param = "var" + defineMethod.getRouteParameter();
		}
		
		boolean vm_is_component_primitive = false;
		boolean vm_is_return_array = false;
		boolean vm_return_map = false;
		boolean vm_return_list = false;
		// For array returns, the innermost element type decides the primitive flag; e.g. int[][]
		// uses int and overwrites vm_primitive_class with its wrapper.
		if(method.getReturnType().isArray()){
			vm_is_return_array = true;
			Class com = getComponentType(method.getReturnType());
			vm_is_component_primitive = com.isPrimitive();
			if(vm_is_component_primitive){
				vm_primitive_class = DataType.getPrimitiveClass(com).getName();
			}
		}else if(method.getReturnType().isAssignableFrom(Map.class)){
			vm_return_map = true;
		}else if(method.getReturnType().isAssignableFrom(List.class)){
			vm_return_list = true;
		}
		
		String vm_method_body = "";
		tmp = new StringBuffer();
		// Subclass hook for the actual call; the base version throws.
		fillMethodBody(tmp,method,parameterClassStr,parameterObjectStr,serviceInterface);
	
		vm_method_body = tmp.toString();
	
		context.put("VM_METHOD_MODIFY",vm_method_modify);
		context.put("VM_PARAMS",vm_params);
		context.put("VM_METHOD_NAME",vm_method_name);
		context.put("VM_ARGS",vm_args);
		context.put("VM_METHOD_HASHCODE",new Integer(vm_method_hashcode));
		context.put("VM_BEFORE_METHOD",vm_before_method);
		context.put("VM_RESULT_REAL",vm_result_real);
		context.put("VM_IS_VOID",new Boolean(vm_is_void));
		context.put("VM_IS_CACHE",new Boolean(vm_is_cache));
		context.put("VM_CACHE_MAP",vm_cache_map);
		context.put("VM_IS_PRIMITIVE",new Boolean(vm_is_primitive));
		context.put("VM_NULL_VALUE",vm_null_value);
		context.put("VM_PRIMITIVE_CLASS",vm_primitive_class);
		context.put("VM_TO_SIMPLE_FUNC",vm_to_simple_func);
		context.put("VM_RETURN_TYPE",vm_return_type);

		context.put("VM_ROUTE_TYPE",vm_route_type);
		context.put("VM_ROUTE_VALUE_TYPE",vm_route_value_type);
		context.put("VM_ROUTE_PARAM",vm_route_param);
		
		context.put("VM_METHOD_BODY",vm_method_body);
		context.put("VM_EXCEPTIONS",vm_exceptions);
		context.put("VM_HAS_THROWABLE", new Boolean(vm_has_throwable));
		context.put("VM_IS_RETURN_ARRAY", new Boolean(vm_is_return_array));
		context.put("VM_RETURN_MAP", new Boolean(vm_return_map));
		context.put("VM_RETURN_LIST", new Boolean(vm_return_list));
		context.put("VM_IS_COMPONENT_PRIMITIVE", new Boolean(vm_is_component_primitive));
		
		
		String body = "";		
		StringWriter sw = null;
		BufferedWriter writer = null;
		
	    try{
			sw = new StringWriter();
			writer  = new BufferedWriter(sw);
			getMethodTemplate().merge(context,writer);
			
			writer.flush();
			
			body =  sw.getBuffer().toString();
	    }finally{
	    	if(writer!=null)
	    		writer.close();
	    	if(sw!=null)
				sw.close();
	    }
	    
		return body;		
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
    	// Reached by any subclass that does not override this, so generation fails on the first
    	// interface method.
    	throw new RuntimeException("没有实现方法：fillMethodBody");
     }
     
    /**
     * Empty hook; text appended here becomes VM_BEFORE_METHOD.
     */
    public void beforeMethodBody(StringBuffer sb,Method method) throws Exception{
    	
    }

	/**
	 * 得到方法缓存使用的map名称
	 * get cache map name
	 * @param m 方法
	 * @return map名称
	 */
	public String getCacheMapName(Method m){
		// E.g. a method named find with hash code 42 gives "_resultMap_find_42".
		return "_resultMap_" + m.getName() + "_" + getMethodHashCode(m);
	}
	
    /**
     * 得到方法的hashcode
     * method hashcode
     * 
     * @param m 方法
     * @return 方法的hashcode
     */
    public static int getMethodHashCode(Method m){
    	Class pList[] = m.getParameterTypes();
    	// XORs Method.hashCode with each parameter type's hash. A type that appears twice cancels
    	// itself out, e.g. (String, String) contributes nothing. Math.abs leaves Integer.MIN_VALUE
    	// negative.
    	int code = m.hashCode();
    	for(int i = 0;i<pList.length;i++){
    		code = code ^ pList[i].hashCode();
    	}
    	return Math.abs(code);
    }
	
    /**
     * 得到方全名
     * method statement
     * 
     * @param className 类名
     * @param m 方法
     * @return 全名
     */
	public static String getMethodStatement(String className,Method m){
		// E.g. "a.Svc.find(java.lang.String,int)"; Class.getName writes array parameters in JVM
		// form such as "[I".
		StringBuffer buffer = new StringBuffer();
		buffer.append(className).append(".").append(m.getName());
		Class pList[] = m.getParameterTypes();
		buffer.append("(");
		for (int i = 0;i<pList.length;i++){
			if (i>0){
				buffer.append(",");
			}
			buffer.append(pList[i].getName());
		}
		buffer.append(")");
		return buffer.toString();
	}
	
	/**
	 * 得到a.b.c[][]这样的数组类型的最内层元素类型
	 * 
	 * @param clazz 类型
	 * @return 最内层元素的Class
	 */
	public static Class getComponentType(Class clazz) throws Exception{
		Class tmp = clazz;
		// Strips every array level, e.g. String[][] gives String; a non-array class is returned
		// unchanged.
		while(tmp.isArray()){
			if(tmp.getComponentType()!=null){
				tmp = tmp.getComponentType();
			}else{
				break;
			}
		}
		
		return tmp;
	}		
	
    /**
     * Shared by all generator instances and filled on first use.
     */
    protected static Template SERVICE_METHOD_TEMPLATE = null;
    protected static Template SERVICE_PROXY_TEMPLATE = null;
    public final static String VM_FILE_SERVICE_PROXY  = "template/ClassProxyTemplate.vm";
    public final static String VM_FILE_SERVICE_METHOD = "template/ServiceProxyTemplate.vm";
    
	/**
	 * Velocity.init runs with a classpath loader only while this cache is empty; the template is
	 * read as GBK from the classpath.
	 */
	public static Template getMethodTemplate() throws Exception{
		if(null != SERVICE_METHOD_TEMPLATE){
			return SERVICE_METHOD_TEMPLATE;
		}
		
 		Properties p = new Properties(); 
    	p.put("resource.loader", "class");
    	p.put("class.resource.loader.class",ClasspathResourceLoader.class.getName());
    	Velocity.init(p);
    	Template t = Velocity.getTemplate(VM_FILE_SERVICE_METHOD,"GBK");
    	SERVICE_METHOD_TEMPLATE =  t;
    	return t;
	}
	
	/**
	 * Same lazy loading as getMethodTemplate, but for the class-level template; either getter may
	 * be the one that initializes Velocity first.
	 */
	public static Template getClassTemplate() throws Exception{
		if(null != SERVICE_PROXY_TEMPLATE){
			return SERVICE_PROXY_TEMPLATE;
		}
		
 		Properties p = new Properties(); 
    	p.put("resource.loader", "class");
    	p.put("class.resource.loader.class",ClasspathResourceLoader.class.getName());
    	Velocity.init(p);
    	Template t = Velocity.getTemplate(VM_FILE_SERVICE_PROXY,"GBK");
    	SERVICE_PROXY_TEMPLATE =  t;
    	return t;
	}
}
