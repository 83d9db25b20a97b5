package com.ai.appframe2.jmx;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Iterator;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;

public class AIRemoteMBeanServer4RMI extends UnicastRemoteObject
        implements AIRemoteMBeanServer, DynamicMBean{

    public AIRemoteMBeanServer4RMI() throws RemoteException {
        super();
    }
    
    public boolean isAlive() throws RemoteException{
        return true;
    }

    public Object getAttribute(javax.management.ObjectName objectName,
                               java.lang.String str)
            throws java.lang.Exception, RemoteException {
        return MBeanManager.getMBeanServer().getAttribute(objectName, str);
    }

    public AttributeList getAttributes(javax.management.ObjectName objectName,
                                       java.lang.String[] s)
            throws java.lang.Exception,
            RemoteException {
        return MBeanManager.getMBeanServer().getAttributes(objectName, s);
    }

    public java.lang.String getDefaultDomain() throws java.lang.Exception,
            RemoteException {
        return MBeanManager.getMBeanServer().getDefaultDomain();
    }

    public MBeanInfo getMBeanInfo(javax.management.ObjectName objectName) throws
            java.lang.Exception, RemoteException {
        System.out.println(objectName);
        return MBeanManager.getMBeanServer().getMBeanInfo(objectName);
    }

    public java.lang.Object invoke(javax.management.ObjectName objectName,
                                   java.lang.String str,
                                   java.lang.Object[] o,
                                   java.lang.String[] s) throws
            java.lang.Exception, RemoteException{
        return MBeanManager.getMBeanServer().invoke(objectName, str, o, s);
    }

    public boolean isRegistered(javax.management.ObjectName objectName) throws
            java.lang.Exception, RemoteException{
        return MBeanManager.getMBeanServer().isRegistered(objectName);
    }

    public java.util.Set queryMBeans(javax.management.ObjectName
                                     objectName,
                                     javax.management.QueryExp queryExp)
            throws java.lang.Exception, RemoteException{
        return MBeanManager.getMBeanServer().queryMBeans(objectName, queryExp);
    }

    public Set queryNames(javax.management.ObjectName objectName,
                          javax.management.QueryExp queryExp) throws
            java.lang.Exception, RemoteException{
        return MBeanManager.getMBeanServer().queryNames(objectName, queryExp);
    }

    public void setAttribute(javax.management.ObjectName objectName,
                             javax.management.Attribute attribute)
            throws java.lang.Exception, RemoteException{
        MBeanManager.getMBeanServer().setAttribute(objectName, attribute);
    }

    public AttributeList setAttributes(javax.management.ObjectName objectName,
                                       javax.management.AttributeList
                                       attributeList)
            throws java.lang.Exception {
        return MBeanManager.getMBeanServer().setAttributes(objectName,
                attributeList);
    }

    public void unregisterMBean(javax.management.ObjectName objectName)
            throws java.lang.Exception, RemoteException{
        MBeanManager.getMBeanServer().unregisterMBean(objectName);
    }

    protected MBeanInfo dMBeanInfo = null;
  
    public Object getAttribute(String attrName) throws
          AttributeNotFoundException, MBeanException, ReflectionException {
    	return MBeanHelper.getAttribute(this, attrName);
    }

    public void setAttribute(Attribute attribute) throws
                                          AttributeNotFoundException, InvalidAttributeValueException,
                                          MBeanException, ReflectionException {
    	MBeanHelper.setAttribute(this,attribute);
    }
    
    public AttributeList getAttributes(String[] stringArray) {
    	return MBeanHelper.getAttributes(this,stringArray);
    }

    public AttributeList setAttributes(AttributeList attributes) {
        AttributeList resultList = new AttributeList();
        if (attributes.isEmpty()) {
            return resultList;
        }

        Iterator i = attributes.iterator();
        while (i.hasNext()) {
            Attribute attr = (Attribute) i.next();
            try {
                setAttribute(attr);
                String name = attr.getName();
                Object value = (Object) getAttribute(name);
                resultList.add(new Attribute(name, value));
            } catch (Exception e) {
            	e.printStackTrace();
              throw new RuntimeException(e);
            }
        }
        return resultList;
    }

    public Object invoke(String operationName,
                         Object[] parameterArray,
                         String[] signature) throws MBeanException,
                                          ReflectionException {
    	return MBeanHelper.invoke(this,operationName,parameterArray,signature);
    }

  /**
   * The getMBeanInfo() method returns a MBeanInfo
   * object that describes the managed attributes, constructors
   * and operations for this dynamic MBean. A Dynamic MBean
   * must be able to describe itself.
   */
  public MBeanInfo getMBeanInfo() {
    if (dMBeanInfo == null) {
      buildDynamicMBeanInfo();
    }
    return dMBeanInfo;
  }

  /**
   * This method builds a MBeanInfo object that describes
   * this dynamic MBean.
   */
  protected void buildDynamicMBeanInfo() {
    MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[0];
    MBeanOperationInfo[] dOperations = new MBeanOperationInfo[0];
    dMBeanInfo = new MBeanInfo(this.getClass().getName(),
                               "JMX RMI远程调用服务",
                               dAttributes,
                               null,
                               dOperations,
                               null);
  }

}
