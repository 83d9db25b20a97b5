/*
 * Holds a type's name, table and properties, with a second map of the key properties only. Both
 * maps are LinkedHashMaps, so properties come back in the order addProperty was called, which is
 * the order the definition file lists them. ObjectTypeFactory builds each instance and adds its
 * properties once; the getters then hand out read-only views.
 */
package com.ai.appframe2.bo;

import com.ai.appframe2.common.ObjectType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A business-object type as its definition file gives it: name, table and properties in order.
 */
public class ObjectTypeImpl implements ObjectType {
  private String m_fullName;
  private String m_mapingEnty;
  /**
   * Keyed by the exact name given, and getProperty does not ignore case; DataStoreImpl upper-cases
   * column labels before looking them up.
   */
  private Map m_properties = new LinkedHashMap();
  private Map m_keyProperties = new LinkedHashMap();

  public ObjectTypeImpl(String fullName, String mapingEnty) {
    m_fullName = fullName;
    m_mapingEnty = mapingEnty;
  }

  /**
   * Adds a property; kind is "PK", "COL" or "VIRTUAL", colName null means the property name.
   */
  public void addProperty(String name, String kind, String dataType, String colName) {
    PropertyImpl p = new PropertyImpl(name, kind, dataType, colName == null ? name : colName);
    // A repeated name replaces the earlier property here.
    m_properties.put(name, p);
    if ("PK".equalsIgnoreCase(kind))
      m_keyProperties.put(name, p);
  }

  public String getFullName() {
    return m_fullName;
  }

  public String getMapingEnty() {
    return m_mapingEnty;
  }

  public Property getProperty(String name) {
    return (Property) m_properties.get(name);
  }

  /**
   * A view rather than a copy, so properties added later show through it.
   */
  public Map getProperties() {
    return Collections.unmodifiableMap(m_properties);
  }

  public Map getKeyProperties() {
    return Collections.unmodifiableMap(m_keyProperties);
  }

  public String toString() {
    return m_fullName;
  }

  static class PropertyImpl implements Property {
    private String m_name, m_type, m_dataType, m_colName;

    PropertyImpl(String name, String type, String dataType, String colName) {
      m_name = name;
      m_type = type;
      m_dataType = dataType;
      m_colName = colName;
    }

    public String getName() {
      return m_name;
    }

    public String getType() {
      return m_type;
    }

    public String getJavaDataType() {
      return m_dataType;
    }

    public String getMapingColName() {
      return m_colName;
    }
  }
}
