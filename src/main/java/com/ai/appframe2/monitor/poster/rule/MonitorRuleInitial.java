/*
 * Module start-up hook that reads a ruleconfig element from the module's configuration, loads the
 * rule configuration it names, and registers one MonitorRuleFilter per configured filter with
 * MonitorRuleFilterManager.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.module.ModuleInitial;
import com.ai.appframe2.monitor.poster.filter.MonitorConfig;
import com.ai.appframe2.monitor.poster.filter.MonitorRuleFilterManager;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class MonitorRuleInitial implements ModuleInitial {
    
    private transient Logger log = Logger.getLogger(MonitorRuleInitial.class);
    
    Element configData;

    public void setConfigData(Element configData) {
        this.configData = configData;
    }

    /**
     * setConfigData must run first. With no ruleconfig child, nothing is created. Any exception is
     * logged, so filters registered before a failure stay registered.
     */
    public void initial() {
        try {
            //加载监控管理配置
            Element ruleconfig = configData.element("ruleconfig");
            if (ruleconfig != null) {
                MonitorRuleConfig monitorRuleConfig = new MonitorRuleConfig(AIRootConfig.getConfigInfo(ruleconfig.attributeValue("name")));
                for (int i = 0; i<monitorRuleConfig.getMonitorfilters().length; i++) {
                    MonitorRuleFilter filter = new MonitorRuleFilter();
                    filter.init(new MonitorConfig());
                    filter.setFilterConfig(monitorRuleConfig.getMonitorfilters()[i]);
                    MonitorRuleFilterManager.addMonitorRuleFilter(filter);
                }
            }
        } catch (Exception e) {
            log.error("初始化monitor模块异常：",e);
        }
    }

}
