/*
 * Rule that matches a monitor record when the operator id in the record's client info is one of a
 * held set of ids. The ids come from the values of the rule's config params at init. They can
 * later be replaced as a whole through the monitoredOpids managed attribute, or changed one at a
 * time through the addMonitorOpid and removeMonitorOpid operations. The map serves only as a set,
 * with every key mapped to the same marker value.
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

public class OpidMonitorRule extends BaseMonitorRule {
    
    private HashMap monitorOpidMap = new HashMap();
    
    /**
     * Same name is used by the attribute info registered in init and by the getAttribute and
     * setAttribute overrides, so the three stay in step.
     */
    private String opidsattrname = "monitoredOpids";
    
    /**
     * The attribute and both operation infos are added before super.init is called. Param names
     * are ignored and only their values become ids, so a value repeated across params is stored
     * once.
     */
    public void init(RuleConfig ruleconfig) {
        addMBeanAttributeInfo( new MBeanAttributeInfo(opidsattrname, "String[]", "监控操作员ID",true,true,false) );
        addMBeanOperationInfo(getAddOpidOperation());
        addMBeanOperationInfo(getRemoveOpidOperation());
        super.init(ruleconfig);
        RuleParam[] monitoropids = ruleconfig.getParams();
        for (int i = 0; i<monitoropids.length; i++) {
            monitorOpidMap.put(monitoropids[i].getValue(), "1");
        }
    }

    /**
     * Records with no client info never match; a null opid matches only if null was added as an
     * id, since HashMap accepts a null key.
     */
    public boolean match(MonitorDataRawStruct data) {
        if (data.getClientInfo() == null) {
            return false;
        }
        String opid = data.getClientInfo().getOpId();
        if (monitorOpidMap.get(opid) != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public void addMonitorOpid(String opid) {
        monitorOpidMap.put(opid, "1");
    }
    
    public void removeMonitorOpid(String opid) {
        monitorOpidMap.remove(opid);
    }
    
    
    /**
     * Returns a fresh array of the ids in HashMap order, not the order they were added; any other
     * attribute name is handled by the base class.
     */
    public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException {
        if (opidsattrname.equals(attrName)) {
            return (String[])monitorOpidMap.keySet().toArray(new String[monitorOpidMap.size()]);
        } else {
            return super.getAttribute(attrName);
        }
    }
    
    /**
     * Replaces the whole id set with the given array; a value that is not a String[] throws
     * ClassCastException before the old ids are cleared.
     */
    public void setAttribute(Attribute attr) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
        if (opidsattrname.equals(attr.getName())) {
            String[] ids = (String[])attr.getValue();
            monitorOpidMap.clear();
            for (int i = 0; i < ids.length; i++) {
                monitorOpidMap.put(ids[i], "1");
            }
        } else {
            super.setAttribute(attr);
        }
    }
    
    /**
     * Describes addMonitorOpid as an action that takes one String and returns void.
     */
    private MBeanOperationInfo getAddOpidOperation() {
        MBeanParameterInfo newIP = new MBeanParameterInfo("newopid", "String", "新增监控操作员ID" );
        MBeanOperationInfo addipoper = 
            new MBeanOperationInfo("addMonitorOpid", "新增监控操作员ID", new MBeanParameterInfo[] { newIP }, "void", MBeanOperationInfo.ACTION);
        return addipoper;  
    }
    
    /**
     * Describes removeMonitorOpid as an action that takes one String and returns void.
     */
    private MBeanOperationInfo getRemoveOpidOperation() {
        MBeanParameterInfo removeIP = new MBeanParameterInfo("removeopid", "String", "删除监控操作员ID" );
        MBeanOperationInfo addipoper = 
            new MBeanOperationInfo("removeMonitorOpid", "删除监控操作员ID", new MBeanParameterInfo[] { removeIP }, "void", MBeanOperationInfo.ACTION);
        return addipoper;  
    }

}
