/*
 * Filters monitoring records by the statement text in their call info and exposes the watched
 * statements as a management attribute with add and remove operations. init registers the
 * descriptors, calls the base init, then stores each rule parameter value as a key of
 * monitorStatementMap. match reads that map; addMonitorStatement, removeMonitorStatement and
 * setAttribute change it; getAttribute returns its keys.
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
 * 按Statement进行监控
 * 
 *
 */
public class StatementMonitorRule extends BaseMonitorRule{
	//监控的Statement
	private HashMap monitorStatementMap=new HashMap();
	/**
	 * The descriptor added in init and the checks in getAttribute and setAttribute must all use
	 * this same name.
	 */
	private String statementsattrname="monitoredStatements";
	
	public void init(RuleConfig ruleconfig) {
		this.addMBeanAttributeInfo(new MBeanAttributeInfo(this.statementsattrname,"String[]","监控Statement",true,true,false));
		this.addMBeanOperationInfo(this.getAddStatementOperation());
		this.addMBeanOperationInfo(this.getRemoveStatementOperation());
		super.init(ruleconfig);
		// Parameter names are ignored; each value becomes a key, so repeated values give one
		// entry.
		RuleParam[] monitorstatements=ruleconfig.getParams();
		for(int i=0;i<monitorstatements.length;i++){
			monitorStatementMap.put(monitorstatements[i].getValue(), "1");
		}
	}
	public boolean match(MonitorDataRawStruct data) {
		// A record without call info never matches; otherwise the statement must equal a stored
		// key exactly, since lookup uses String equality.
		if(data.getCallInfo()==null) return false;
		String statement=data.getCallInfo().getStatement();
		if(this.monitorStatementMap.get(statement)!=null){
			return true;
		}
		return false;
	}
	public void addMonitorStatement(String statement){
		// "1" is only a non-null marker for match, so adding an existing statement changes
		// nothing.
		this.monitorStatementMap.put(statement, "1");
	}
	public void removeMonitorStatement(String statement){
		this.monitorStatementMap.remove(statement);
	}
	/* (non-Javadoc)
	 * @see javax.management.DynamicMBean#getAttribute(java.lang.String)
	 */
	public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException {
		if(this.statementsattrname.equals(attrName)){
			// Returns a new array of the current statements, in unspecified HashMap order.
			return (String[])monitorStatementMap.keySet().toArray(new String[monitorStatementMap.size()]);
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
			// A value that is not a String[] throws ClassCastException before the clear, so the
			// old set stays intact; otherwise the array replaces the set.
			String[] ids=(String[])attr.getValue();
			this.monitorStatementMap.clear();
			for(int i=0;i<ids.length;i++){
				monitorStatementMap.put(ids[i], "1");
			}
		}
		else{
			super.setAttribute(attr);
		}
		
	}	
	
	
	private MBeanOperationInfo getAddStatementOperation() {
		MBeanParameterInfo newIP=new MBeanParameterInfo("newstatement","String","新增监控Statement");
		// The operation name equals the public method addMonitorStatement, which takes one String
		// and returns void.
		MBeanOperationInfo addipoper=new MBeanOperationInfo("addMonitorStatement","新增监控Statement",new MBeanParameterInfo[]{newIP},"void",MBeanOperationInfo.ACTION);
		return addipoper;
	}
	private MBeanOperationInfo getRemoveStatementOperation() {
		MBeanParameterInfo removeIP=new MBeanParameterInfo("removestatement","String","删除监控Statement");
		MBeanOperationInfo addipoper=new MBeanOperationInfo("removeMonitorStatement","删除监控Statement",new MBeanParameterInfo[]{removeIP},"void",MBeanOperationInfo.ACTION);
		return addipoper;
	}		
}
