/*
 * Filters monitoring records by the server IP in their call info and exposes the watched IPs as a
 * management attribute with add and remove operations. init registers the descriptors, calls the
 * base init, then loads each rule parameter value into monitorIpMap. match reads that map;
 * addMonitorIP, removeMonitorIP and setAttribute change it; getAttribute returns its keys.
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
 * 按ServerIp进行监控
 * 
 *
 */
public class ServerIpMonitorRule extends BaseMonitorRule{
	//主题数据处理的server ip地址
	private HashMap monitorIpMap=new HashMap();
	/**
	 * The descriptor added in init and the name checks in getAttribute and setAttribute must all
	 * use this same value.
	 */
	private String ipsattrname="monitoredIPs";
	
	public void init(RuleConfig ruleconfig) {
		this.addMBeanAttributeInfo(new MBeanAttributeInfo(this.ipsattrname,"String[]","监控IP",true,true,false));
		this.addMBeanOperationInfo(this.getAddIpOperation());
		this.addMBeanOperationInfo(this.getRemoveIpOperation());
		super.init(ruleconfig);
		RuleParam[] monitorips=ruleconfig.getParams();
		// Only parameter values are used, and duplicate values collapse into one key.
		for(int i=0;i<monitorips.length;i++){
			monitorIpMap.put(monitorips[i].getValue(), "1");
		}
	}
	public void addMonitorIP(String newip){
		this.monitorIpMap.put(newip, "1");
	}
	public void removeMonitorIP(String removeip){
		this.monitorIpMap.remove(removeip);
	}
	
	public boolean match(MonitorDataRawStruct data) {
		// Without call info a record is rejected; otherwise it matches only if its IP is a key
		// whose marker value "1" is present.
		if(data.getCallInfo()==null) return false;
		String ip=data.getCallInfo().getServerIP();
		if(this.monitorIpMap.get(ip)!=null){
			return true;
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see javax.management.DynamicMBean#getAttribute(java.lang.String)
	 */
	public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException {
		if(this.ipsattrname.equals(attrName)){
			// Returns a new array of the current keys, in no guaranteed order.
			return (String[])monitorIpMap.keySet().toArray(new String[monitorIpMap.size()]);
		}
		else{
			return super.getAttribute(attrName);
		}
		
	}
	/* (non-Javadoc)
	 * @see javax.management.DynamicMBean#setAttribute(javax.management.Attribute)
	 */
	public void setAttribute(Attribute attr) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
		if(this.ipsattrname.equals(attr.getName())){
			String[] monitorips=(String[])attr.getValue();
			// Clearing first makes the new array the whole set: after ["a","b"] only those two IPs
			// match.
			this.monitorIpMap.clear();
			for(int i=0;i<monitorips.length;i++){
				monitorIpMap.put(monitorips[i], "1");
			}
		}
		else{
			super.setAttribute(attr);
		}
		
	}	
	
	
	private MBeanOperationInfo getAddIpOperation() {
		MBeanParameterInfo newIP=new MBeanParameterInfo("newip","String","新增监控IP");
		// The operation name matches the public method addMonitorIP, which takes one String and
		// returns void.
		MBeanOperationInfo addipoper=new MBeanOperationInfo("addMonitorIP","增加监控IP",new MBeanParameterInfo[]{newIP},"void",MBeanOperationInfo.ACTION);
		return addipoper;
	}
	private MBeanOperationInfo getRemoveIpOperation() {
		MBeanParameterInfo removeIP=new MBeanParameterInfo("removeip","String","删除监控IP");
		MBeanOperationInfo addipoper=new MBeanOperationInfo("removeMonitorIP","删除监控IP",new MBeanParameterInfo[]{removeIP},"void",MBeanOperationInfo.ACTION);
		return addipoper;
	}	
}
