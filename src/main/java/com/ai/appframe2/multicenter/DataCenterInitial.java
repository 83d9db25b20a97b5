/*
 * Reads center elements from its configuration element and records each enabled one as a data
 * source mapping through CenterDataSourceMapping.addDataSource.
 */
package com.ai.appframe2.multicenter;

import com.ai.appframe2.module.ModuleInitial;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 数据库初始化监听类
 */
public class DataCenterInitial implements ModuleInitial {

    //日志记录
    private static transient Log log = LogFactory.getLog(DataCenterInitial.class);
    
	Element configData;
	
    /**
     * Must be called before initial, which reads configData without a null check.
     */
    public void setConfigData(Element configData){
    	this.configData = configData;
    }
    
    public void initial(){
        List list = configData.elements("center");
        if (list != null && list.size() > 0){
            for (int i = 0; i < list.size(); i++){
                Element e = (Element) list.get(i);
                String isUse = e.attributeValue("use");
                // Only use="false", in any case, skips an entry; a missing, blank or other value
                // such as no keeps it, and missing attributes are passed on as null.
                if(isUse == null || isUse.trim().length() <= 0 || !isUse.equalsIgnoreCase("false")){
                	String datasource = e.attributeValue("datasource");// 数据源
                	String centerId = e.attributeValue("center-id");// 中心标识
                	String realDataSource = e.attributeValue("real-datasource");// 实际数据源
                    try{
                    	// 解析xml文件，保存数据源映射关系
                    	CenterDataSourceMapping.addDataSource(datasource,
                                centerId, realDataSource);
                    } catch (Throwable t){
                        // Each entry's error is logged and the loop moves on to the next entry.
                        log.error(t.getMessage(), t);
                    }
                }
            }
        }
    }
    
}
