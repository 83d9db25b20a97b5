/*
 * Filters monitoring records by the uiid in their client info and exposes the watched uiids as a
 * management attribute with add and remove operations. init registers the descriptors, calls the
 * base init, then stores each rule parameter value as a key of monitorUiidMap. match reads that
 * map; addMonitorUiid, removeMonitorUiid and setAttribute change it; getAttribute returns its
 * keys.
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

/**
 * 按Uiid进行监控
 * 
 *
 */
public class UIIDMonitorRule extends BaseMonitorRule{
	//监控的uiid
	private HashMap monitorUiidMap=new HashMap();
	/**
	 * This name holds the uiid set here; the descriptor in init and the checks in getAttribute and
	 * setAttribute must use the same value.
	 */
	private String statementsattrname="monitoredStatements";
	
	public void init(RuleConfig ruleconfig) {
		this.addMBeanAttributeInfo(new MBeanAttributeInfo(this.statementsattrname,"String[]","监控Uiid",true,true,false));
		this.addMBeanOperationInfo(this.getAddUiidOperation());
		this.addMBeanOperationInfo(this.getRemoveUiidOperation());
		super.init(ruleconfig);
		RuleParam[] monitorstatements=ruleconfig.getParams();
		// Only parameter values are kept, and duplicates collapse into one key.
		for(int i=0;i<monitorstatements.length;i++){
			monitorUiidMap.put(monitorstatements[i].getValue(), "1");
		}
	}
	public boolean match(MonitorDataRawStruct data) {
		// Unlike the other rules, this one reads client info rather than call info, and a record
		// without it never matches.
		if(data.getClientInfo()==null) return false;
		String uiid=data.getClientInfo().getUiid();
		if(this.monitorUiidMap.get(uiid)!=null){
			return true;
		}
		return false;
	}
	public void addMonitorUiid(String uiid){
		// The value "1" only marks presence, and match tests for non-null.
		this.monitorUiidMap.put(uiid, "1");
	}
	public void removeMonitorUiid(String uiid){
		this.monitorUiidMap.remove(uiid);
	}
	/* (non-Javadoc)
	 * @see javax.management.DynamicMBean#getAttribute(java.lang.String)
	 */
	public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException {
		if(this.statementsattrname.equals(attrName)){
			// Returns a new array of the current uiids, in no guaranteed order.
			return (String[])monitorUiidMap.keySet().toArray(new String[monitorUiidMap.size()]);
		}
		else{
			return super.getAttribute(attrName);
		}
		
	}
	/* (non-Javadoc)
	 * @see javax.management.DynamicMBean#setAttribute(javax.management.Attribute)
	 */
	public void setAttribute(Attribute attr) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
		if(this.statementsattrname.equals(attr.getName())){
			String[] ids=(String[])attr.getValue();
			// Clearing first means the array replaces the set: after ["u1"] only u1 matches.
			this.monitorUiidMap.clear();
			for(int i=0;i<ids.length;i++){
				monitorUiidMap.put(ids[i], "1");
			}
		}
		else{
			super.setAttribute(attr);
		}
		
	}	
	
	
	private MBeanOperationInfo getAddUiidOperation() {
		MBeanParameterInfo newIP=new MBeanParameterInfo("newuiid","String","新增监控uiid");
		// The operation name equals the public method addMonitorUiid, which takes one String and
		// returns void.
		MBeanOperationInfo addipoper=new MBeanOperationInfo("addMonitorUiid","新增监控uiid",new MBeanParameterInfo[]{newIP},"void",MBeanOperationInfo.ACTION);
		return addipoper;
	}
	private MBeanOperationInfo getRemoveUiidOperation() {
		MBeanParameterInfo removeIP=new MBeanParameterInfo("removeuiid","String","删除监控uiid");
		MBeanOperationInfo addipoper=new MBeanOperationInfo("removeMonitorUiid","删除监控uiid",new MBeanParameterInfo[]{removeIP},"void",MBeanOperationInfo.ACTION);
		return addipoper;
	}	
}
