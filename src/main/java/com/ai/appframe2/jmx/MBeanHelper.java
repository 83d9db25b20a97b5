/*
 * Lets a custom MBean delegate its DynamicMBean calls to a plain Java object through Commons
 * BeanUtils. Attributes are read and written as bean properties, nested ones included, and
 * operations are invoked by method name. getAttributes and setAttributes loop over getAttribute
 * and setAttribute. getRemoteMBeanServer is the client-side entry that fetches the RMI stub bound
 * by MBeanManager. A null name or list raises RuntimeOperationsException wrapping
 * IllegalArgumentException, as JMX expects.
 */
package com.ai.appframe2.jmx;

import java.rmi.Naming;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * 
 * 用于实现各种JMX的操作功能，便于实现自定义的MBean
 * 
 */
public class MBeanHelper {
	
    /**
	 * 返回客户端程序调用MBeanServer的API
	 * @param rmiUrl
	 * @return 客户端程序调用MBeanServer的API
	 */
	public static AIRemoteMBeanServer getRemoteMBeanServer(String rmiUrl){
		try{
			AIRemoteMBeanServer server = (AIRemoteMBeanServer) Naming.lookup(rmiUrl);
			return server;
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
   
  
  public static Object getAttribute(Object source,String attrName) throws
        AttributeNotFoundException, MBeanException, ReflectionException {
    if (attrName == null) {
      throw new RuntimeOperationsException(new
          IllegalArgumentException(
              "Attribute name cannot be null"),
          "Cannot invoke a getter of "
          + source.getClass().getName()
          + " with null attribute name");
    }

    try {
    	// Nested paths follow getters in turn, so "a.b" reads getA().getB(). Any failure, such as
    	// a missing getter or a null in the middle of the path, is reported below as
    	// AttributeNotFoundException.
    	return PropertyUtils.getNestedProperty(source, attrName);
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new AttributeNotFoundException("读取" + source.getClass().getName() + "的属性" + attrName + "错误：" + ex.getMessage());
    }
  }

  public static void setAttribute(Object source,Attribute attribute) throws
                                          AttributeNotFoundException, InvalidAttributeValueException,
                                          MBeanException, ReflectionException {
    if (attribute == null) {
      throw new RuntimeOperationsException(new
          IllegalArgumentException(
              "Attribute cannot be null"),
          "Cannot invoke a setter of "
          + source.getClass().getName()
          + " with null attribute");
    }

    try {
    	// A value that does not fit the setter's type is reported as AttributeNotFoundException as
    	// well, not as InvalidAttributeValueException.
    	PropertyUtils.setNestedProperty(source,attribute.getName(),attribute.getValue());
    } catch (Exception ex) {
      throw new AttributeNotFoundException("设置" + source.getClass().getName() + "的属性" + attribute.getName() + "错误：" + ex.getMessage());
    }
  }
  
  public static AttributeList getAttributes(Object source,String[] stringArray) {
    if (stringArray == null) {
      throw new RuntimeOperationsException(new
          IllegalArgumentException(
              "attributeNames[] cannot be null"),
          "Cannot invoke a getter of "
          + source.getClass().getName());
    }
    AttributeList resultList = new AttributeList();
    if (stringArray.length == 0) {
      return resultList;
    }

    for (int i = 0; i < stringArray.length; i++) {
      try {
    	// The first failing name aborts the whole call with a RuntimeException, so no partial list
    	// is returned, unlike setAttributes.
    	Object value = getAttribute(source,stringArray[i]);
        resultList.add(new Attribute(stringArray[i], value));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    return resultList;
  }

  public static AttributeList setAttributes(Object source,AttributeList attributes) {
  	if (attributes == null) {
  		throw new RuntimeOperationsException(new
  				IllegalArgumentException(
  				"AttributeList attributes cannot be null"),
  				"Cannot invoke a setter of "
  				+ source.getClass().getName());
  	}

  	AttributeList resultList = new AttributeList();
  	if (attributes.isEmpty()) {
  		return resultList;
  	}

  	Iterator i = attributes.iterator();
  	while (i.hasNext()) {
  		Attribute attr = (Attribute) i.next();
  		try {
  	        setAttribute(source,attr);
  	        String name = attr.getName();
  	        // The value is read back after the set, so the result shows what the object actually
  	        // holds, for example after a setter has normalized it.
  	        Object value = getAttribute(source,name);
  	        resultList.add(new Attribute(name, value));
  	    } catch (Exception e) {
  	      // Failed attributes are skipped silently. For example, with two attributes of which the
  	      // second is unknown, the result lists only the first.
  	      continue;
  	    }
  	}
  	return resultList;
  }

  public static Object invoke(Object source,String operationName,
                         Object[] parameterArray,
                         String[] signature) throws MBeanException,
                                          ReflectionException {
    if (operationName == null) {
      throw new RuntimeOperationsException(new
          IllegalArgumentException(
              "Operation name cannot be null"),
          "Cannot invoke a null operation in "
          + source.getClass().getName());
    }
    
    try{
    	// MethodUtils picks a public method by name and the runtime types of parameterArray, so
    	// signature plays no part. Any failure is wrapped in a RuntimeException rather than
    	// MBeanException.
    	return MethodUtils.invokeMethod(source, operationName,parameterArray);
    }catch(Exception ex){
    	throw new RuntimeException(ex);
    }
  }


}
