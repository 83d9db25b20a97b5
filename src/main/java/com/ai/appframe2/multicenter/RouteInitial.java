/*
 * Reads route elements from its configuration element and, for each enabled one, registers an
 * instance of impl-class under its type through CenterFactory.addImplInstance.
 */
package com.ai.appframe2.multicenter;

import com.ai.appframe2.module.ModuleInitial;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 功能点路由
 */
public class RouteInitial implements ModuleInitial {

    //日志记录
    private static transient Log log = LogFactory.getLog(RouteInitial.class);
    
    Element configData;
    
    /**
     * Must be set before initial runs.
     */
    public void setConfigData(Element configData){
    	this.configData = configData;
    }
    
    public void initial(){
        List list = configData.elements("route");
        if (list != null && list.size() > 0){
            for (int i = 0; i < list.size(); i++){
                Element e = (Element) list.get(i);
                String isUse = e.attributeValue("use");
                // Only use="false", in any case, disables a route; any other value or no value
                // keeps it.
                if(isUse == null || isUse.trim().length() <= 0 || !isUse.equalsIgnoreCase("false")){
	                String type = e.attributeValue("type");// 参数类型
	                String implClass = e.attributeValue("impl-class");// 实现类
	                try{
	                    CenterFactory.addImplInstance(type, implClass);
	                } catch (Throwable t){
	                    // A class that fails to load or construct is logged, and the remaining
	                    // routes are still registered.
	                    log.error(t.getMessage(), t);
	                }
                }
            }
        }
    }
}
