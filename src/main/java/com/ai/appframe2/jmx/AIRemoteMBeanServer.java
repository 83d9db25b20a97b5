/*
 * Remote interface that mirrors the query, attribute, invocation and unregistration calls of a JMX
 * MBean server, plus an isAlive probe. Each method is declared with throws Exception, so a caller
 * handles RMI and JMX failures through the same catch.
 */
package com.ai.appframe2.jmx;

import java.rmi.Remote;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * The MBean server of a running node as a client sees it over RMI (MBeanHelper.getRemoteMBeanServer).
 */
public interface AIRemoteMBeanServer extends Remote {

	public boolean isAlive() throws Exception;

	/**
	 * str is the attribute name.
	 */
	public Object getAttribute(ObjectName objectName, String str) throws Exception;

	/**
	 * s lists the names of the attributes to read.
	 */
	public AttributeList getAttributes(ObjectName objectName, String[] s) throws Exception;

	public String getDefaultDomain() throws Exception;

	public MBeanInfo getMBeanInfo(ObjectName objectName) throws Exception;

	/**
	 * str is the operation name, o its arguments and s their type signature, in the same order as
	 * MBeanServer.invoke.
	 */
	public Object invoke(ObjectName objectName, String str, Object[] o, String[] s) throws Exception;

	public boolean isRegistered(ObjectName objectName) throws Exception;

	public Set queryMBeans(ObjectName objectName, QueryExp queryExp) throws Exception;

	public Set queryNames(ObjectName objectName, QueryExp queryExp) throws Exception;

	public void setAttribute(ObjectName objectName, Attribute attribute) throws Exception;

	public AttributeList setAttributes(ObjectName objectName, AttributeList attributeList) throws Exception;

	public void unregisterMBean(ObjectName objectName) throws Exception;
}
