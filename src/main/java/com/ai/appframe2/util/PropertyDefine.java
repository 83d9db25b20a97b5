/*
 * Holds one configured property and applies such properties to an object by reflection. Each
 * instance is a name, a data type name, a value and an optional service id; it can be read from a
 * dom4j element and written back to one. setProperties turns each property into a call to a
 * one-argument public setter, injecting a looked-up service or a converted literal.
 */
package com.ai.appframe2.util;

import com.ai.appframe2.common.DataType;
import com.ai.appframe2.service.ServiceFactory;

import java.lang.reflect.Method;

import org.dom4j.Element;

/**
 * One property of a configured object, &lt;property name datatype value [ref]/&gt;: a literal
 * value, or the id of a service (ref) to inject.
 */
public class PropertyDefine {
  private String name;
  private String dataType;
  private Object value;
  private String ref;

  /**
   * dom4j returns null for an absent attribute, so missing attributes become null fields; the
   * value is kept as the attribute's string.
   */
  public PropertyDefine(Element e) {
    this(e.attributeValue("name"), e.attributeValue("datatype"), e.attributeValue("value"),
        e.attributeValue("ref"));
  }

  public PropertyDefine(String name, String dataType, Object value, String ref) {
    this.name = name;
    this.dataType = dataType;
    this.value = value;
    this.ref = ref;
  }

  public String getName() {
    return name;
  }

  public String getDataType() {
    return dataType;
  }

  public Object getValue() {
    return value;
  }

  public String getRef() {
    return ref;
  }

  /**
   * A null value and a blank ref are left out, so reading the element back gives null for both.
   */
  public Element createElement() {
    Element e = XmlUtil.createElement("property", "");
    e.addAttribute("name", name);
    e.addAttribute("datatype", dataType);
    if (value != null) {
      e.addAttribute("value", value.toString());
    }
    if (ref != null && ref.trim().length() > 0) {
      e.addAttribute("ref", ref);
    }
    return e;
  }

  /**
   * Calls set&lt;Name&gt; on the object for each property: a literal value is converted to the
   * setter's parameter type; a ref injects the service of that id (ServiceFactory.getService).
   */
  public static void setProperties(Object obj, PropertyDefine[] properties) throws Exception {
    for (int i = 0; properties != null && i < properties.length; i++) {
      // The setter name capitalises only the first letter ("userName" gives "setUserName"); an
      // empty name throws StringIndexOutOfBoundsException.
      String methodName = "set" + properties[i].getName().substring(0, 1).toUpperCase()
          + properties[i].getName().substring(1);
      Object arg = null;
      // A ref counts only when it is not blank after trimming; otherwise the literal value is
      // used, even when a ref attribute is present.
      boolean isRef = properties[i].getRef() != null && properties[i].getRef().trim().length() > 0;
      if (isRef) {
        // The service is fetched before the setter is searched for, so a failing lookup stops the
        // loop here.
        arg = ServiceFactory.getService(properties[i].getRef().trim());
      }
      Method setter = null;
      Method[] methods = obj.getClass().getMethods();
      // getMethods returns methods in no fixed order, so with overloaded setters the first match
      // found wins. For a non-null service, the class DataType.getPrimitiveClass gives for the
      // parameter type must accept the service.
      for (int k = 0; k < methods.length; k++) {
        if (methods[k].getName().equals(methodName) && methods[k].getParameterTypes().length == 1
            && (!isRef || arg == null || DataType.getPrimitiveClass(methods[k].getParameterTypes()[0])
                .isInstance(arg))) {
          setter = methods[k];
          break;
        }
      }
      // Properties before the failing one have already been applied to the object.
      if (setter == null) {
        throw new Exception("没有找到属性设置方法：" + obj.getClass().getName() + "." + methodName);
      }
      if (!isRef) {
        // The conversion is keyed by the parameter type's name, such as "int" or
        // "java.lang.String".
        arg = DataType.transfer(properties[i].getValue(), setter.getParameterTypes()[0].getName());
      }
      setter.invoke(obj, new Object[] {arg});
    }
  }
}
