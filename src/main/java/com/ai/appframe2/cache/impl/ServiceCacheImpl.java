/*
 * Fills the cache by calling a configured method on a service fetched from ServiceFactory by id.
 * _loadData uses the first impl element with both id and method and parses an optional type list
 * from the method text. It converts the comma-separated param values to those types, then invokes
 * the method and returns its Map. The method is looked up on the runtime class of the returned
 * service, must be public, and must declare a return type of exactly Map.
 */
package com.ai.appframe2.cache.impl;

import com.ai.appframe2.cache.ICache;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.service.ServiceFactory;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class ServiceCacheImpl extends AbstractCacheImpl implements ICache{
    
    private static transient Log log = LogFactory.getLog(ServiceCacheImpl.class);
    
    /**
     * 服务类缓存, 在配置文件中对这类缓存的配置如下：<br> 
     * <nodeCache class="com.ai.appframe2.cache.impl.ServiceCacheImpl">
     *    	<impl id="OrgFacadeSV" method="getAllOrgStringPair()" />
     * </nodeCache>    
     * <impl id="" method="methodname()" /> 中的id为通过ServiceFactory获取的服务id <br>
     * method行中，如果有参数，则必须有param字段指明要输入的参数，如下：
     * <nodeCache class="com.ai.appframe2.cache.impl.ServiceCacheImpl">
     *    	<impl id="OrgFacadeSV" method="getOrg(String,String)" param="00,beijing"/>
     * </nodeCache>
     * 
     */
    public ServiceCacheImpl() 
    {
    }

    @Override
    public Map _loadData() throws Exception {
        if (eProperties == null || eProperties.size() == 0) {
            throw new Exception("没有为服务类缓存" + cacheKey + "配置服务");
        }
        String serviceId = null; //服务id
        String methodName = null; //执行方法名
        Class[] paramType = null; //参数类型

        Object[] paramValue = null; //参数值

        for (int i = 0; i < eProperties.size(); i++) {
            Element eProp = (Element) eProperties.get(i);
            // An impl missing id or method is skipped but leaves its values set, so if no later
            // impl is complete the check after the loop throws.
            if (eProp != null && eProp.getName().equals("impl")) {
                serviceId = eProp.attributeValue("id");
                methodName = eProp.attributeValue("method");
                if (StringUtils.isBlank(serviceId) || StringUtils.isBlank(methodName)) 
                {
                    continue;
                }
                // indexOf("(") > 0 requires a name before the parenthesis; text without a
                // parenthesis pair keeps paramType null, which getMethod treats as no parameters.
                if (methodName.indexOf("(") > 0 && methodName.indexOf(")") > methodName.indexOf("(")) 
                {
                    String args = methodName.substring(methodName.indexOf("(") + 1, methodName.indexOf(")")).trim();
                    if (StringUtils.isBlank(args)) 
                    {
                        methodName = methodName.substring(0, methodName.indexOf("("));
                        break;
                    }
                    String[] arrayArgs = StringUtils.split(args,",");

                    String params = eProp.attributeValue("param");
                    if (StringUtils.isBlank(params)) 
                    {
                        throw new Exception("服务类缓存" + cacheKey + "指定了形参，但未指定实参");
                    }
                    String[] arrayParam = StringUtils.split(params, ",");
                    // For "getOrg(String,String)" with param "00,beijing", both arrays have two
                    // entries; param "00" alone gives 2 against 1 and throws.
                    if (arrayArgs.length != arrayParam.length)
                    {
                        throw new Exception("服务类缓存" + cacheKey + "指定的形参、实参不匹配");
                    }
                    paramType = new Class[arrayArgs.length];
                    paramValue = new Object[arrayParam.length];
                    // Types and values pair by position: the j-th type name converts the j-th
                    // param value.
                    for (int j = 0; j < arrayParam.length; j++) 
                    {
                        paramType[j] = DataType.getJavaClass(arrayArgs[j]);
                        paramValue[j] = DataType.transfer(arrayParam[j],
                                paramType[j]);
                    }
                    methodName = methodName.substring(0, methodName.indexOf("("));
                }
                break;
            }
        }
        if (StringUtils.isBlank(serviceId) || StringUtils.isBlank(methodName)) 
        {
            throw new Exception("服务类缓存" + cacheKey + "的参数不全");
        }
        Object service = ServiceFactory.getService(serviceId);
        Method queryMethod = service.getClass().getMethod(methodName,
                paramType);
        // Checked before invoking, so a misconfigured method fails without running; a declared
        // HashMap return is rejected too.
        if(!queryMethod.getReturnType().equals(Map.class)){
            throw new Exception("服务类缓存" + cacheKey +"所配方法的返回值必须是Map类型");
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
