package com.ai.appframe2.jmx;

import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

/**
 * Base of the framework's dynamic MBeans. Attributes go through the bean's getters and setters
 * and operations are invoked by name and arguments (MBeanHelper), so a caller may reach any public
 * method, listed in the MBeanInfo or not. Subclasses describe themselves in buildDynamicMBeanInfo.
 */
public abstract class AIMBeanBase implements DynamicMBean {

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
                Object value = getAttribute(name);
                resultList.add(new Attribute(name, value));
            } catch (Exception e) {
            	e.printStackTrace();
              continue;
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
   * Builds dMBeanInfo, the MBeanInfo that describes this dynamic MBean.
   */
  protected abstract void buildDynamicMBeanInfo();

}
