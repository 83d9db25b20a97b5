/*
 * Matches monitor data whose client IP is in a configured set. The set is the key set of
 * monitorIpMap. It is seeded from the rule param values at init and changed at runtime through the
 * add and remove IP operations, or replaced whole through the monitoredIPs attribute. Data with no
 * client info never matches. The descriptors are added before super.init registers the bean.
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
 * 客户端IP监控规则
 * 
 */
public class ClientIpMonitorRule extends BaseMonitorRule{
	/**
	 * Only the keys matter; every stored value is "1".
	 */
	private HashMap monitorIpMap = new HashMap();
	private String ipsattrname = "monitoredIPs";
	
	public ClientIpMonitorRule(){
		super();
	}
	
	public void init(RuleConfig ruleconfig){
		this.addMBeanAttributeInfo(new MBeanAttributeInfo(this.ipsattrname,"String[]","监控IP",true,true,false));
		this.addMBeanOperationInfo(this.getAddIpOperation());
		this.addMBeanOperationInfo(this.getRemoveIpOperation());
		super.init(ruleconfig);
		RuleParam[] monitorips = ruleconfig.getParams();
		for(int i=0;i<monitorips.length;i++){
			// Only param values are used; the param names are ignored.
			monitorIpMap.put(monitorips[i].getValue(),"1");
		}
	}
	
	/**
	 * 添加监控的IP
	 * @param newip
	 */
	public void addMonitorIP(String newip){
		// Adding an IP that is already present changes nothing.
		monitorIpMap.put(newip, "1");
	}
	
	/**
	 * 删除一个监控的IP
	 * @param removeip
	 */
	public void removeMonitorIP(String removeip){
		// Removing an IP that is not present has no effect.
		monitorIpMap.remove(removeip);
	}
	
	public boolean match(MonitorDataRawStruct data) {
		if(data.getClientInfo() == null){
			return false;
		}
		String ip = data.getClientInfo().getClientIP();
		// The test is exact string equality on the IP as reported by the client info; no ranges or
		// masks are applied.
		if(monitorIpMap.get(ip) != null ){
			return true;
		}
		return false;
	}

	public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException {
		if(this.ipsattrname.equals(attrName)){
			// The IPs come back in HashMap order.
			return monitorIpMap.keySet().toArray(new String[monitorIpMap.size()]);
		}else{
			return super.getAttribute(attrName);
		}
	}

	public void setAttribute(Attribute attr)
			throws AttributeNotFoundException, InvalidAttributeValueException,
			MBeanException, ReflectionException {
		if(this.ipsattrname.equals(attr.getName())){
			String[] monitorips = (String[])attr.getValue();
			// Assigning the attribute replaces the set instead of merging into it; an empty array
			// clears it, so nothing matches afterwards.
			monitorIpMap.clear();
			for(int i=0;i<monitorips.length;i++){
				monitorIpMap.put(monitorips[i], "1");
			}
		}else{
			super.setAttribute(attr);
		}
	}

	/**
	 * 增加监控IP
	 */
	private MBeanOperationInfo getAddIpOperation(){
		MBeanParameterInfo newIP = new MBeanParameterInfo("newip"
				, "String", "新增监控IP");
		
		// The operation name equals the public method addMonitorIP.
		MBeanOperationInfo addipoper = new MBeanOperationInfo("addMonitorIP"
				,"增加监控IP"
				,new MBeanParameterInfo[]{newIP}, "void", MBeanOperationInfo.ACTION);
		return addipoper;
	}
	/**
	 * 删除监控IP
	 */
	private MBeanOperationInfo getRemoveIpOperation(){
		MBeanParameterInfo removeIP = new MBeanParameterInfo("removeip"
				, "String", "删除监控IP");
		
		// The operation name equals the public method removeMonitorIP.
		MBeanOperationInfo addipoper = new MBeanOperationInfo("removeMonitorIP"
				,"删除监控IP"
				,new MBeanParameterInfo[]{removeIP}, "void", MBeanOperationInfo.ACTION);
		return addipoper;
	}
}
