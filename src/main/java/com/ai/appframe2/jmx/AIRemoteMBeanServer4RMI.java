/*
 * Exposes the local JMX MBeanServer to remote callers over RMI. Each remote method forwards
 * straight to the server from MBeanManager.getMBeanServer(), so it acts on whatever MBeans are
 * registered there. The constructor exports the object, and MBeanManager.initial then binds it
 * into an RMI registry and also registers it as the MBean Appframe:name=RMIConnector. As an MBean
 * it describes itself through buildDynamicMBeanInfo with no attributes or operations. isAlive lets
 * clients probe the link.
 */
package com.ai.appframe2.jmx;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Set;

import javax.management.AttributeList;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;

public class AIRemoteMBeanServer4RMI extends AIMBeanBase
        implements AIRemoteMBeanServer{

    /**
     * Exported on an anonymous port, as a UnicastRemoteObject would be; its DynamicMBean half
     * comes from AIMBeanBase.
     */
    public AIRemoteMBeanServer4RMI() throws RemoteException {
        super();
        // Port 0 lets the RMI runtime pick a free port. Exporting inside the constructor makes the
        // object reachable as soon as construction returns, and an export failure surfaces as the
        // declared RemoteException.
        UnicastRemoteObject.exportObject(this, 0);
    }
    
    public boolean isAlive() throws RemoteException{
        // Always true: any reply proves the remote object is reachable, while a broken link shows
        // up as a RemoteException from the call itself.
        return true;
    }

    public Object getAttribute(javax.management.ObjectName objectName,
                               java.lang.String str)
            throws java.lang.Exception, RemoteException {
        // getMBeanServer resolves the singleton on every call, so every remote call reaches the
        // one server that MBeanManager created.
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
        // Per the MBeanServer contract, s holds the class names of the parameters in o, in the
        // same order, and the server uses them to pick the target operation.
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
        // The returned list holds only the attributes the server reports as actually set, so it
        // can be shorter than attributeList.
        return MBeanManager.getMBeanServer().setAttributes(objectName,
                attributeList);
    }

    public void unregisterMBean(javax.management.ObjectName objectName)
            throws java.lang.Exception, RemoteException{
        MBeanManager.getMBeanServer().unregisterMBean(objectName);
    }


  /**
   * This method builds a MBeanInfo object that describes
   * this dynamic MBean.
   */
  protected void buildDynamicMBeanInfo() {
    // Empty arrays rather than null, so clients reading the info see an MBean with no attributes
    // and no operations.
    MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[0];
    MBeanOperationInfo[] dOperations = new MBeanOperationInfo[0];
    // The class name comes from the runtime class, so a subclass would report its own name; the
    // constructor and notification slots are left null.
    dMBeanInfo = new MBeanInfo(this.getClass().getName(),
                               "JMX RMI远程调用服务",
                               dAttributes,
                               null,
                               dOperations,
                               null);
  }

}
