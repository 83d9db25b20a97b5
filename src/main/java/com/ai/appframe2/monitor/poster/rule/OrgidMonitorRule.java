/*
 * Rule that matches a monitor record when the organisation id in the record's client info is one
 * of a held set of ids. The ids are taken from the values of the rule's config params at init.
 * They can later be swapped as a whole through the monitoredOrgids managed attribute, or edited
 * one at a time through the addMonitorOrgid and removeMonitorOrgid operations. The map is used
 * only as a set, with every key mapped to the same marker.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;

import java.util.HashMap;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

public class OrgidMonitorRule extends BaseMonitorRule {
    
    private HashMap monitorOrgidMap = new HashMap();
    
    /**
     * One name ties together the attribute info added in init and the getAttribute and
     * setAttribute overrides below.
     */
    private String orgidsattrname = "monitoredOrgids";
    
    /**
     * Adds the attribute and both operation infos before super.init runs. Only param values are
     * read, not their names, and a value that appears in several params is held once.
     */
    public void init(RuleConfig ruleconfig) {
        addMBeanAttributeInfo( new MBeanAttributeInfo(orgidsattrname, "String[]", "监控组织ID",true,true,false) );
        addMBeanOperationInfo(getAddOrgidOperation());
        addMBeanOperationInfo(getRemoveOrgidOperation());
        super.init(ruleconfig);
        RuleParam[] monitororgids = ruleconfig.getParams();
        for (int i = 0; i<monitororgids.length; i++) {
            monitorOrgidMap.put(monitororgids[i].getValue(), "1");
        }
    }

    /**
     * A record without client info never matches; a null org id matches only when null has been
     * added, because HashMap allows a null key.
     */
    public boolean match(MonitorDataRawStruct data) {
        if (data.getClientInfo() == null) {
            return false;
        }
        String orgid = data.getClientInfo().getOrgId();
        if (monitorOrgidMap.get(orgid) != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public void addMonitorOrgid(String orgid) {
        monitorOrgidMap.put(orgid, "1");
    }
    
    public void removeMonitorOrgid(String orgid) {
        monitorOrgidMap.remove(orgid);
    }
    
    
    /**
     * Builds a new array of the held ids on each call, in HashMap order rather than insertion
     * order; other attribute names fall through to the base class.
     */
    public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException {
        if (orgidsattrname.equals(attrName)) {
            return (String[])monitorOrgidMap.keySet().toArray(new String[monitorOrgidMap.size()]);
        } else {
            return super.getAttribute(attrName);
        }
    }
    
    /**
     * Swaps in the given ids as the whole set; the cast to String[] happens before clear, so a
     * value of the wrong type throws and leaves the old ids in place.
     */
    public void setAttribute(Attribute attr) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
        if (orgidsattrname.equals(attr.getName())) {
            String[] ids = (String[])attr.getValue();
            monitorOrgidMap.clear();
            for (int i = 0; i < ids.length; i++) {
                monitorOrgidMap.put(ids[i], "1");
            }
        } else {
            super.setAttribute(attr);
        }
    }
    
    /**
     * Describes addMonitorOrgid as an action that takes one String and returns void.
     */
    private MBeanOperationInfo getAddOrgidOperation() {
        MBeanParameterInfo newIP = new MBeanParameterInfo("neworgid", "String", "新增监控组织ID" );
        MBeanOperationInfo addipoper = 
            new MBeanOperationInfo("addMonitorOrgid", "新增监控组织ID", new MBeanParameterInfo[] { newIP }, "void", MBeanOperationInfo.ACTION);
        return addipoper;  
    }
    
    /**
     * Describes removeMonitorOrgid as an action that takes one String and returns void.
     */
    private MBeanOperationInfo getRemoveOrgidOperation() {
        MBeanParameterInfo removeIP = new MBeanParameterInfo("removeorgid", "String", "删除监控组织ID" );
        MBeanOperationInfo addipoper = 
            new MBeanOperationInfo("removeMonitorOrgid", "删除监控组织ID", new MBeanParameterInfo[] { removeIP }, "void", MBeanOperationInfo.ACTION);
        return addipoper;  
    }

}
