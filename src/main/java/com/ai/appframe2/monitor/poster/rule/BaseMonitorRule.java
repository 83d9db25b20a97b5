/*
 * Base for monitoring rules that are also JMX dynamic MBeans. Subclasses add attribute,
 * constructor, operation and notification descriptors to the four lists, then call init. init
 * records the rule name, appends the read-only name attribute and registers the bean under a name
 * built from the rule set name and the rule name; destory unregisters that same name.
 * buildDynamicMBeanInfo turns the lists into the MBeanInfo stored in dMBeanInfo. setRulesetname
 * has to be called before init, because the registered name is fixed from it at that point.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;

/**
 * 监控规则定义
 * 监控规则基类
 * 1、增加对JMX的支持
 * 
 */
public abstract class BaseMonitorRule extends AIMBeanBase implements IMonitorRule {
	private String name = "";
	private String rulesetname = "";
	/**
	 * The descriptor lists only grow and nothing here removes entries, so calling init twice
	 * appends the name attribute twice.
	 */
	private List attributes = new ArrayList();
	private List constructors = new ArrayList();
	private List operations = new ArrayList();
	private List notifications = new ArrayList();
	
	/**
	 * With rule set "rs1" and rule "ip" the bean name is "AppframeMonitorRule:name=rs1-ip"; if
	 * rulesetname is left empty it becomes "AppframeMonitorRule:name=-ip".
	 */
	public static final String MBEAN_NAME_PRE = "AppframeMonitorRule:name=";

	public BaseMonitorRule(){
		
	}
	
	public void init(RuleConfig ruleconfig){
		this.name = ruleconfig.getName();
		//name属性
		this.addMBeanAttributeInfo(this.getNameAttributeInfo());
		//注册为MBean
		this.registerMBean(MBEAN_NAME_PRE + this.rulesetname +"-"+this.name,this);
	}
	
	public void destory(){
		// The name is rebuilt from the current fields, so it equals the registered one only if
		// name and rulesetname are unchanged since init.
		MBeanManager.unRegisterMBean(MBEAN_NAME_PRE + this.rulesetname +"-"+this.name);
	}

	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}
	
	public String getRulesetname() {
		return rulesetname;
	}

	public void setRulesetname(String rulesetname) {
		this.rulesetname = rulesetname;
	}
	
	protected void buildDynamicMBeanInfo() {
    MBeanAttributeInfo[] dAttributes = (MBeanAttributeInfo[]) attributes.toArray(new MBeanAttributeInfo[attributes
        .size()]);
    MBeanConstructorInfo[] dConstructors = (MBeanConstructorInfo[]) constructors
        .toArray(new MBeanConstructorInfo[constructors.size()]);
    MBeanOperationInfo[] dOperations = (MBeanOperationInfo[]) operations
        .toArray(new MBeanOperationInfo[operations.size()]);
    MBeanNotificationInfo[] dNotifications = (MBeanNotificationInfo[]) notifications
        .toArray(new MBeanNotificationInfo[notifications.size()]);
    // The concrete subclass name becomes the MBean class name and the rule name becomes its
    // description.
    dMBeanInfo = new MBeanInfo(this.getClass().getName(), this.name, dAttributes,
        dConstructors, dOperations, dNotifications);
	}
	
	protected MBeanAttributeInfo getNameAttributeInfo(){
		// Readable, not writable, and not an "is" getter.
		return new MBeanAttributeInfo("name", "String", "规则名", true, false, false);
	}
	
	
  protected void addMBeanAttributeInfo(MBeanAttributeInfo attribute) {

    attributes.add(attribute);

  }

  protected void addMBeanConstructorInfo(MBeanConstructorInfo constructor) {

    constructors.add(constructor);

  }

  protected void addMBeanOperationInfo(MBeanOperationInfo operation) {

    operations.add(operation);

  }

  protected void addMBeanNotificationInfo(MBeanNotificationInfo notification) {

    notifications.add(notification);

  }
  
  protected void registerMBean(String name,Object mbean){
  	MBeanManager.registerMBean(name, mbean);
  }

}
