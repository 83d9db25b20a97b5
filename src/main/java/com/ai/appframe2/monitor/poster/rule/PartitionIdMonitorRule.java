/*
 * Filters monitoring records by partition id and exposes the watched ids as a management attribute
 * with add and remove operations. init registers the descriptors, calls the base init, then loads
 * each rule parameter value into monitorPartitionIdMap. That map is the only state: match reads
 * it; addMonitorPartitionId, removeMonitorPartitionId and setAttribute change it; getAttribute
 * returns its keys.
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
 * 按PartitionId进行监控
 * 
 *
 */
public class PartitionIdMonitorRule extends BaseMonitorRule{
	//监控的PartitionId
	private HashMap monitorPartitionIdMap=new HashMap();
	/**
	 * The descriptor added in init and the checks in getAttribute and setAttribute must all use
	 * this same name.
	 */
	private String idsattrname="monitoredPartitionIds";
	
	public void init(RuleConfig ruleconfig) {
		this.addMBeanAttributeInfo(new MBeanAttributeInfo(this.idsattrname,"String[]","监控PartitionId",true,true,false));
		this.addMBeanOperationInfo(this.getAddPartitionIdOperation());
		this.addMBeanOperationInfo(this.getRemovePartitionIdOperation());
		super.init(ruleconfig);
		// Parameter names are ignored and only each value becomes a key, so the values "p1", "p1",
		// "p2" leave two entries.
		RuleParam[] monitorips=ruleconfig.getParams();
		for(int i=0;i<monitorips.length;i++){
			monitorPartitionIdMap.put(monitorips[i].getValue(), "1");
		}
	}
	public void addMonitorPartitionId(String newip){
		// The value "1" is only a presence marker that match tests for non-null, so adding an id
		// twice leaves a single entry.
		this.monitorPartitionIdMap.put(newip, "1");
	}
	public void removeMonitorPartitionId(String removeip){
		this.monitorPartitionIdMap.remove(removeip);
	}
	
	public boolean match(MonitorDataRawStruct data) {
		// A record without call info never matches.
		if(data.getCallInfo()==null) return false;
		String id=data.getCallInfo().getPartitionId();
		if(this.monitorPartitionIdMap.get(id)!=null){
			return true;
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see javax.management.DynamicMBean#getAttribute(java.lang.String)
	 */
	public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException {
		if(this.idsattrname.equals(attrName)){
			// Returns a new array of the current keys, in HashMap order, which is unspecified.
			return (String[])monitorPartitionIdMap.keySet().toArray(new String[monitorPartitionIdMap.size()]);
		}
		else{
			return super.getAttribute(attrName);
		}
		
	}
	/* (non-Javadoc)
	 * @see javax.management.DynamicMBean#setAttribute(javax.management.Attribute)
	 */
	public void setAttribute(Attribute attr) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
		if(this.idsattrname.equals(attr.getName())){
			// Replaces the set rather than merging into it; a value that is not a String[] throws
			// ClassCastException before the clear runs.
			String[] monitorips=(String[])attr.getValue();
			this.monitorPartitionIdMap.clear();
			for(int i=0;i<monitorips.length;i++){
				monitorPartitionIdMap.put(monitorips[i], "1");
			}
		}
		else{
			super.setAttribute(attr);
		}
		
	}	
	
	
	private MBeanOperationInfo getAddPartitionIdOperation() {
		MBeanParameterInfo newPartitionId=new MBeanParameterInfo("newpartitionid","String","新增监控PartitionId");
		// This operation's name equals the public method addMonitorPartitionId, which takes one
		// String and returns void.
		MBeanOperationInfo addidoper=new MBeanOperationInfo("addMonitorPartitionId","增加监控PartitionId",new MBeanParameterInfo[]{newPartitionId},"void",MBeanOperationInfo.ACTION);
		return addidoper;
	}
	private MBeanOperationInfo getRemovePartitionIdOperation() {
		MBeanParameterInfo removePartitionId=new MBeanParameterInfo("removepartitionid","String","删除监控PartitionId");
		MBeanOperationInfo addidoper=new MBeanOperationInfo("removeMonitorPartitionId","删除监控PartitionId",new MBeanParameterInfo[]{removePartitionId},"void",MBeanOperationInfo.ACTION);
		return addidoper;
	}	
}
