/*
 * Matches monitor data whose call info reports a data type that is in a configured set. The set is
 * the key set of monitorMethodTypes. It is seeded from the rule param values at init and changed
 * at runtime through the add and remove operations, or replaced whole through the monitoredMethods
 * attribute. Unlike the client-based rules, this one reads the call info, and data without call
 * info never matches. The descriptors are added before super.init registers the bean.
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
 * 监控数据类型
 * 
 */
public class MethodTypeMonitorRule extends BaseMonitorRule{
	/**
	 * Only the keys matter; every stored value is "1".
	 */
	private HashMap monitorMethodTypes = new HashMap();
	private String methodsattrname = "monitoredMethods";
	public MethodTypeMonitorRule(){}
	
	public void init(RuleConfig ruleconfig){
		this.addMBeanAttributeInfo(new MBeanAttributeInfo(this.methodsattrname,"String[]","监控的MethodType",true,true,false));
		this.addMBeanOperationInfo(this.getAddMethodOperation());
		this.addMBeanOperationInfo(this.getRemoveMethodOperation());
		super.init(ruleconfig);
		RuleParam[] paras = ruleconfig.getParams();
		for(int i=0;i<paras.length;i++){
			// Only param values are used; the param names are ignored.
			monitorMethodTypes.put(paras[i].getValue(),"1");
		}
	}
	
	public boolean match(MonitorDataRawStruct data) {
		if(data.getCallInfo() == null){
			return false;
		}
		String methodtype = data.getCallInfo().getMonitorDataType();
		// The test is exact string equality; a null type matches only if null itself was stored as
		// a key.
		if(monitorMethodTypes.get(methodtype) != null){
			return true;
		}
		return false;
	}
	
	/**
	 * 增加监控methodtype
	 * @param methodType
	 */
	public void addMonitorMethodType(String methodType){
		// Adding a type that is already present changes nothing.
		monitorMethodTypes.put(methodType, "1");
	}
	
	/**
	 * 删除一个监控的methodtype
	 * @param methodType
	 */
	public void removeMonitorMethodType(String methodType){
		// Removing a type that is not present has no effect.
		monitorMethodTypes.remove(methodType);
	}
	
	public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException {
		if(this.methodsattrname.equals(attrName)){
			// The types come back in HashMap order.
			return monitorMethodTypes.keySet().toArray(new String[monitorMethodTypes.size()]);
		}else{
			return super.getAttribute(attrName);
		}
	}

	public void setAttribute(Attribute attr)
			throws AttributeNotFoundException, InvalidAttributeValueException,
			MBeanException, ReflectionException {
		if(this.methodsattrname.equals(attr.getName())){
			String[] monitormethods = (String[])attr.getValue();
			// Assigning the attribute replaces the set instead of merging into it; an empty array
			// clears it, so nothing matches afterwards.
			monitorMethodTypes.clear();
			for(int i=0;i<monitormethods.length;i++){
				monitorMethodTypes.put(monitormethods[i], "1");
			}
		}else{
			super.setAttribute(attr);
		}
	}

	/**
	 * 增加监控methodtype
	 */
	private MBeanOperationInfo getAddMethodOperation(){
		MBeanParameterInfo newMethod = new MBeanParameterInfo("NewMethodType"
				, "String", "新增MethodType");
		
		// The operation name equals the public method addMonitorMethodType, with one String
		// parameter and a void result.
		MBeanOperationInfo addipoper = new MBeanOperationInfo("addMonitorMethodType"
				,"增加监控MethodType"
				,new MBeanParameterInfo[]{newMethod}, "void", MBeanOperationInfo.ACTION);
		return addipoper;
	}
	/**
	 * 删除监控MethodType
	 */
	private MBeanOperationInfo getRemoveMethodOperation(){
		MBeanParameterInfo removeMethod = new MBeanParameterInfo("RemoveMethodType"
				, "String", "删除监控MethodType");
		
		// The operation name equals the public method removeMonitorMethodType.
		MBeanOperationInfo addipoper = new MBeanOperationInfo("removeMonitorMethodType"
				,"删除监控MethodType"
				,new MBeanParameterInfo[]{removeMethod}, "void", MBeanOperationInfo.ACTION);
		return addipoper;
	}
}
