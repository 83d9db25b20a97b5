/*
 * Filters batches of monitor records through a list of rule sets and hands the records that pass
 * to a group of post services, while also exposing its name and service list as a read-only
 * managed bean. setFilterConfig builds the rule sets and looks up each post service by name
 * through ServiceFactory. doFilter then keeps a record when any enabled rule set matches it, and
 * passes the kept array to every post factory in turn. The add, remove and reset methods can
 * change the rule-set list at run time. clear and destroy tear down each set before emptying the
 * list and dropping the post factories, after which doFilter posts nothing.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;
import com.ai.appframe2.monitor.poster.MonitorPostFactory;
import com.ai.appframe2.monitor.poster.filter.IMonitorDataFilter;
import com.ai.appframe2.monitor.poster.filter.MonitorConfig;
import com.ai.appframe2.service.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;

import org.apache.log4j.Logger;

public class MonitorRuleFilter extends AIMBeanBase implements IMonitorDataFilter {
    
    /**
     * Holds MonitorRuleSet objects in the order they were added; doFilter tests them in this order
     * and stops at the first match for each record.
     */
    private List rulesets = new ArrayList();
    
    /**
     * Null until setFilterConfig or setPostservices builds it, and again after clear; doFilter
     * treats null as having no outputs.
     */
    private MonitorPostFactory[] postFactorys;
    
    private String[] postServiceNames;
    
    private String name;
    
    private transient Logger log = Logger.getLogger(MonitorRuleFilter.class);
    
    /**
     * Builds a filter and calls init with a new MonitorConfig; no rule sets or post services are
     * configured, so nothing else happens.
     */
    public static void main(String[] args) {
        MonitorRuleFilter filter = new MonitorRuleFilter();
        filter.init(new MonitorConfig());
    }

    /**
     * Does nothing, yet MonitorRuleInitial still calls it before setFilterConfig.
     */
    public void init(MonitorConfig monitorConfig) {
        //nothing todo
    }
    
    /**
     * A record is kept at most once even when several sets match, because the inner loop breaks at
     * the first enabled set that matches; disabled sets are skipped. Example: with sets A
     * (disabled) and B, a record matched only by A is dropped. An empty datas array or an empty
     * rule list yields an empty array, which is still posted.
     */
    public void doFilter(MonitorDataRawStruct[] datas) {
        List ruleddatas = new ArrayList();
        for (int i = 0; i < datas.length; i++) {
            for (int j = 0; j < rulesets.size(); j++) {
                MonitorRuleSet ruleset = (MonitorRuleSet)rulesets.get(j);
                if (ruleset.isEnable() && ruleset.match(datas[i])) {
                    ruleddatas.add(datas[i]);
                    break;
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("monitor data size: "+datas.length);
            log.debug("filtered data size: "+ruleddatas.size());
        }
        MonitorDataRawStruct[] filteredDatas = (MonitorDataRawStruct[])ruleddatas.toArray(new MonitorDataRawStruct[ruleddatas.size()]);
        // Each factory gets the same filteredDatas array; a Throwable from one is logged and the
        // loop goes on, so one failing output does not stop the rest.
        for (int i = 0; postFactorys != null && i<postFactorys.length; i++) {
            try {
                postFactorys[i].postRecordData(filteredDatas);
            } catch (Throwable e) {
                log.error("输出监控信息异常:",e);
            }
        }
        
    }
    
    public void destroy() {
        clear();
    }

    /**
     * Calls destory on each set first, which unregisters its bean and its rules, then empties the
     * list; postServiceNames is left as it was, so getPostfactorys still lists the old names.
     */
    public void clear() {
        for (int i = 0; i<rulesets.size(); i++) {
            MonitorRuleSet ruleset = (MonitorRuleSet)rulesets.get(i);
            ruleset.destory();
        }
        rulesets.clear();
        postFactorys = null;
    }
    
    /**
     * Adds the configured sets to any already held rather than replacing them, then rebuilds both
     * post arrays from the configured service names. Any exception is logged and swallowed, so a
     * failure part way leaves whatever was built so far in place.
     */
    public void setFilterConfig(RuleFilterConfig filterConfig) {
        try {
            this.name = filterConfig.getName();
            RuleSetConfig[] setConfigs = filterConfig.getRulesets();
            for (int i = 0; i<setConfigs.length; i++) {
                MonitorRuleSet monitorRuleSet = new MonitorRuleSet(setConfigs[i]);
                rulesets.add(monitorRuleSet);
            }
            postFactorys = new MonitorPostFactory[filterConfig.getPostservices().length];
            postServiceNames = new String[filterConfig.getPostservices().length];
            for (int i = 0; i < postFactorys.length; i++) {
                postFactorys[i] = (MonitorPostFactory)ServiceFactory.getService(filterConfig.getPostservices()[i]);
                postServiceNames[i] = filterConfig.getPostservices()[i];
            }
        } catch (Exception e) {
            log.error("初始化监控规则配置失败，请检查monitor-rule-config.xml配置文件",e);
        }
    }
    
    /**
     * Returns a new array on each call, so changing it does not change the filter's list.
     */
    public MonitorRuleSet[] getRulesets() {
        return (MonitorRuleSet[])rulesets.toArray(new MonitorRuleSet[rulesets.size()]);
    }
    
    /**
     * Joins set names with commas and no trailing comma, e.g. sets a and b give "a,b"; an empty
     * list gives an empty string.
     */
    public String getRulesetnames() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i<rulesets.size(); i++) {
            MonitorRuleSet ruleset = (MonitorRuleSet)rulesets.get(i);
            sb.append(ruleset.getName());
            if (i != rulesets.size()-1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
    
    /**
     * Appends without checking for duplicates, so the same set can be held and tested twice.
     */
    public void addRuleSets(MonitorRuleSet[] sets) {
        for (int i = 0; i < sets.length; i++) {
            rulesets.add(sets[i]);
        }
    }
    
    /**
     * The new set has no rules, so its match returns true for every record while it is enabled,
     * which makes this filter keep every record.
     */
    public void addRuleSet(String setname) {
        MonitorRuleSet set = new MonitorRuleSet(setname);
        rulesets.add(set);
    }
    
    /**
     * List.remove drops only the first equal entry, and destory runs only when something was
     * actually removed.
     */
    public void removeRuleSets(MonitorRuleSet[] sets) {
        for (int i = 0; i < sets.length; i++) {
            boolean isSuccess = rulesets.remove(sets[i]);
            if (isSuccess) {
                sets[i].destory();
            }
        }
    }
    

    /**
     * Removes every set with this name, stepping i back after each removal so the element that
     * shifted into slot i is still checked; a null setname matches nothing.
     */
    public void removeRuleSet(String setname) {
        for (int i = 0; i < rulesets.size(); i++) {
            MonitorRuleSet set = (MonitorRuleSet)rulesets.get(i);
            if (set.getName().equals(setname)) {
                rulesets.remove(i);
                i--;
                set.destory();
            }
        }
    }
    
    /**
     * Destroys each held set, then holds exactly the given sets in their given order.
     */
    public void resetRuleSets(MonitorRuleSet[] sets) {
        for (int i = 0; i < rulesets.size(); i++) {
            MonitorRuleSet ruleset = (MonitorRuleSet)rulesets.get(i);
            ruleset.destory();
        }
        rulesets.clear();
        for (int i = 0; i < sets.length; i++) {
            rulesets.add(sets[i]);
        }
    }
    
    /**
     * Builds each new set from its config, which registers its bean and loads its rules; old sets
     * are destroyed first, so a new set with an old set's name registers after the old bean is
     * gone.
     */
    public void resetRuleSets(RuleSetConfig[] setConfigs) {
        for (int i = 0; i < rulesets.size(); i++) {
            MonitorRuleSet ruleset = (MonitorRuleSet)rulesets.get(i);
            ruleset.destory();
        }
        rulesets.clear();
        for (int i = 0; i<setConfigs.length; i++) {
            MonitorRuleSet monitorRuleSet = new MonitorRuleSet(setConfigs[i]);
            rulesets.add(monitorRuleSet);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Replaces both post arrays and looks up each name through ServiceFactory; the caller's array
     * itself becomes postServiceNames.
     */
    public void setPostservices(String[] postservices) {
        postServiceNames = postservices;
        postFactorys = new MonitorPostFactory[postservices.length];
        for (int i = 0; i < postservices.length; i++) {
            postFactorys[i] = (MonitorPostFactory)ServiceFactory.getService(postServiceNames[i]);
        }
    }
    
    /**
     * Lists service names with CRLF between them and none after the last, e.g. "a\r\nb"; the
     * result is empty when no names are set.
     */
    public String getPostfactorys() {
        StringBuffer sb = new StringBuffer();
        if (postServiceNames != null) {
            for (int i = 0; i < postServiceNames.length; i++) {
                sb.append(postServiceNames[i]);
                if (i != postServiceNames.length-1) {
                    sb.append("\r\n");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Publishes name and postfactorys as read-only String attributes with no operations; the bean
     * description is the filter's name at the time this runs.
     */
    protected void buildDynamicMBeanInfo() {
        MBeanAttributeInfo nameattr = new MBeanAttributeInfo("name", "String", "Filter名",true,false,false);
        MBeanAttributeInfo postssattr = new MBeanAttributeInfo("postfactorys", "String", "输出实现类",true,false,false);
        dMBeanInfo = new MBeanInfo(getClass().getName(),name, new MBeanAttributeInfo[] {
                nameattr,postssattr }, null, null,null);
    }
}
