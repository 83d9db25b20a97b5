/*
 * Groups monitor rules under one name and an on/off flag, and matches a record only when every
 * rule in the group accepts it; a group with no rules accepts all records. Each instance registers
 * itself as a managed bean named after the set when it is constructed. destory unregisters that
 * bean and also tears down the set's rules. addRule and removeRule replace the rule array under
 * the object's lock rather than editing it in place.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;

import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;

public class MonitorRuleSet extends AIMBeanBase {
    
    /**
     * Starts empty, so a set built from a name alone has no rules and matches everything.
     */
    private IMonitorRule[] rules = new IMonitorRule[0];
    
    private boolean enable = true;
    
    private String name;
    
    private static transient Logger log = Logger.getLogger(MonitorRuleSet.class);
    
    /**
     * Only the name is set here; rules stay empty and enable stays true.
     */
    public MonitorRuleSet(String setname) {
        name = setname;
        //registers monitor in jmx
        MBeanManager.registerMBean("AppframeMonitorRuleSet:name="+name, this);
    }
    
    /**
     * name is assigned first because createMonitorRule passes it to each rule. A rule whose class
     * cannot be loaded, built or initialised is logged and left out, so the set can end up with
     * fewer rules than configured, or none.
     */
    public MonitorRuleSet(RuleSetConfig ruleSetConfig) {
        name = ruleSetConfig.getName();
        enable = ruleSetConfig.isEnable();
        List lRules = new ArrayList();
        for (int i = 0; i<ruleSetConfig.getRules().length; i++) {
            try {
                IMonitorRule rule = createMonitorRule(ruleSetConfig.getRules()[i]);
                lRules.add(rule);
            } catch (Exception e) {
                log.error("加载监控规则"+ruleSetConfig.getRules()[i].getName()+"失败：",e);
            }
        }
        rules = (IMonitorRule[])lRules.toArray(new IMonitorRule[0]);
      //registers monitor in jmx
        MBeanManager.registerMBean("AppframeMonitorRuleSet:name="+name, this);
    }
    
    /**
     * Unregisters the bean under the same object name the constructors used, then destroys each
     * rule; the rules array itself is left as it is.
     */
    public void destory() {
        //unregisters monitor in jmx
        MBeanManager.unRegisterMBean("AppframeMonitorRuleSet:name="+name);
        for (int i = 0; i<rules.length; i++) {
            rules[i].destory();
        }
        
    }
    
    /**
     * Every rule is evaluated even after one fails, since the loop does not break; the result is
     * true only if none failed. Example: rules returning true, false, true give false.
     */
    public boolean match(MonitorDataRawStruct data) {
        boolean flag = true;
        for (int i = 0; i<rules.length; i++) {
            if (!rules[i].match(data)) {
                flag = false;
            }
        }
        return flag;
    }

    public IMonitorRule[] getRules() {
        return rules;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getName() {
        return name;
    }
    
    /**
     * Example: rules r1 and r2 give "{r1,r2}"; a set with no rules gives "{}".
     */
    public String getRulenames() {
        StringBuffer sb = new StringBuffer("{");
        for (int i = 0; i<rules.length; i++) {
            sb.append(rules[i].getName());
            if (i != rules.length - 1) {
                sb.append(",");
            }
        }
        return sb.append("}").toString();
    }
    
    /**
     * Builds a copy one longer and swaps it in, so an array already returned by getRules is never
     * changed. The new rule is made and initialised as a configured rule of that name and class
     * with no params.
     */
    public void addRule(String rulename,String ruleclass) throws Exception {
        IMonitorRule rule = createMonitorRule(new MonitorRuleConfig.Rule(DocumentHelper.createElement("rule")
                .addAttribute("name", rulename).addAttribute("class", ruleclass)));
        synchronized (this) {
            IMonitorRule[] temp = new IMonitorRule[rules.length+1];
            System.arraycopy(rules, 0, temp, 0, rules.length);
            temp[temp.length-1] = rule;
            rules = temp;
        }
    }
    
    /**
     * Removes only the first rule with this name, destroying it before building a copy one
     * shorter: the part before i is copied as is and the rest shifted down one. Example: removing
     * index 1 of [a,b,c] yields [a,c]. An unknown name leaves the array untouched.
     */
    public void removeRule(String rulename) {
        synchronized (this) {
            for (int i = 0; i<rules.length; i++) {
                if (rulename.equals(rules[i].getName())) {
                    rules[i].destory();
                    IMonitorRule[] temp = new IMonitorRule[rules.length-1];
                    System.arraycopy(rules, 0, temp, 0, i);
                    System.arraycopy(rules, i+1, temp, i, rules.length-1-i);
                    rules = temp;
                    break;
                }
            }
        }
    }
    
    /**
     * Loads the class by name and calls its no-argument constructor; the set name is passed to the
     * rule before its init runs.
     */
    private IMonitorRule createMonitorRule(MonitorRuleConfig.Rule rule) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        IMonitorRule ruleclazz = (IMonitorRule)ClassLoaderUtil.loadClass(rule.getClazz()).newInstance();
        ruleclazz.setRulesetname(name);
        ruleclazz.init(rule);
        return ruleclazz;
    }

    /**
     * enable is the only writable attribute, described as a boolean with the is-getter flag set to
     * match isEnable and setEnable; name and rulenames are read-only.
     */
    protected void buildDynamicMBeanInfo() {
        MBeanAttributeInfo nameattr = new MBeanAttributeInfo("name", "String", "规则集名",true,false,false);
        MBeanAttributeInfo enableattr = new MBeanAttributeInfo("enable", "boolean", "启用标志",true,true,true);
        MBeanAttributeInfo rulesattr = new MBeanAttributeInfo("rulenames", "String", "规则列表",true,false,false);
        dMBeanInfo = new MBeanInfo(getClass().getName(),name, new MBeanAttributeInfo[] {
                nameattr,enableattr,rulesattr}, null, null,null);
    }

}
