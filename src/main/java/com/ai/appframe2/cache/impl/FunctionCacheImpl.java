/*
 * Builds cache contents by calling a configured method, through reflection, on a new instance of a
 * configured class. _loadData takes the first impl element with both className and method. It
 * parses an optional argument type list from the method text, pairs it with the comma-separated
 * param values, then invokes the method and returns its Map. The class needs a public no-argument
 * constructor, and the method must be public and declare a return type of exactly Map.
 */
package com.ai.appframe2.cache.impl;

import com.ai.appframe2.cache.ICache;
import com.ai.appframe2.common.DataType;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 方法类缓存 <br>
 * 在配置文件中对这类缓存的配置如下： <br>
 * <nodeCache class="com.ai.appframe2.cache.impl.FunctionCacheImpl">
 *     <impl className="com.ai.posptxn.cope.RuleCtl" method="wrapAllFuncParam()"></impl>
 * </nodeCache> <br>
 * 或 <br> 
 * <nodeCache class="com.ai.appframe2.cache.impl.FunctionCacheImpl">
 *     <impl className="com.ai.posptxn.cope.RuleCtl" method="getValuesByType(String)" param="lay"></impl>
 * </nodeCache> <br>
 * <impl className="com .." method="" />中必须有className和method属性 <br>
 * 在className方法中必须有一个没有参数的构造方法 <br>
 * method属性可以有参数，即是(int)、(String)这样的形式。 <br>
 * param: 当method中要求有参数时，则必须有此项。 <br>
 */
public class FunctionCacheImpl extends AbstractCacheImpl implements ICache {
    private static transient Log log = LogFactory.getLog(FunctionCacheImpl.class);
    public FunctionCacheImpl() {
    }


    @Override
    public Map _loadData() throws Exception {
        if (eProperties == null || eProperties.size() == 0) {
            throw new Exception("没有为方法类缓存" + cacheKey + "配置类及方法");
        }
        String className = null; //实现类的类名
        String methodName = null; //执行方法名
        Class[] paramType = null; //参数类型

        Object[] paramValue = null; //参数值

        // Only impl elements count; one with a blank className or method is skipped but leaves its
        // values set, so if no later impl is complete the check after the loop throws.
        for (int i = 0; i < eProperties.size(); i++) {
            Element eProp = (Element) eProperties.get(i);
            if (eProp != null && eProp.getName().equals("impl")) {
                className = eProp.attributeValue("className");
                methodName = eProp.attributeValue("method");
                if (StringUtils.isBlank(className) || StringUtils.isBlank(methodName)) 
                {
                    continue;
                }             
                // A name without a parenthesis pair is used as is; paramType and paramValue stay
                // null and getMethod then looks up a no-argument method.
                if (methodName.indexOf("(") > 0 && methodName.indexOf(")") > methodName.indexOf("(")) 
                {
                    String args = methodName.substring(methodName.indexOf("(") +
                            1, methodName.indexOf(")")).trim();
                    // An empty list such as "wrapAllFuncParam()" just drops the parentheses.
                    if (StringUtils.isBlank(args)) 
                    {
                        methodName = methodName.substring(0, methodName.indexOf("("));
                        break;
                    }
                    String[] arrayArgs = StringUtils.split(args,",");
                    String params = eProp.attributeValue("param");
                    if (StringUtils.isBlank(params)) 
                    {
                        throw new Exception("方法类缓存" + cacheKey +
                                                "指定了形参，但未指定实参");
                    }
                    String[] arrayParam = StringUtils.split(params,",");
                    
                    if (arrayArgs.length != arrayParam.length) 
                    {
                        throw new Exception("方法类缓存" + cacheKey +
                                                "指定的形参、实参不匹配");
                    }
                    paramType = new Class[arrayArgs.length];
                    paramValue = new Object[arrayParam.length];
                    // For "getValuesByType(String)" with param "lay", arrayArgs is ["String"] and
                    // arrayParam is ["lay"]; "lay" is converted to the class getJavaClass gives
                    // for "String", and methodName becomes "getValuesByType".
                    for (int j = 0; j < arrayParam.length; j++) {
                        paramType[j] = DataType.getJavaClass(arrayArgs[j].trim());
                        paramValue[j] = DataType.transfer(arrayParam[j],
                                paramType[j]);
                    }
                    methodName = methodName.substring(0, methodName.indexOf("("));
                }
                break;
            }
        }
        if (StringUtils.isBlank(className) || StringUtils.isBlank(methodName)) 
        {
            throw new Exception("方法类缓存" + cacheKey + "的参数不全");
        }
        Object service = Class.forName(className).newInstance();
        Method queryMethod = service.getClass().getMethod(methodName,paramType);
        // equals rejects a method declared to return a Map subtype such as HashMap.
        if(!queryMethod.getReturnType().equals(Map.class)){
            throw new Exception("方法类缓存" + cacheKey +"所配方法的返回值必须是Map类型");
        }
        long s = System.currentTimeMillis();
        if(log.isInfoEnabled())
            log.info("开始加载："+cacheKey);
        Object value = queryMethod.invoke(service, paramValue);
        if(log.isInfoEnabled())
            log.info("加载结束："+cacheKey+",耗时："+(System.currentTimeMillis()-s));
        return (Map) value;

    }

}
