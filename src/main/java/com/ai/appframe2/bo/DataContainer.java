/*
 * Keeps a row as two maps, values read (old) and values set since (new), plus matching
 * per-property maps of display attributes. Reads overlay new on old, and the new, modified and
 * deleted states are worked out from those maps and a flag rather than stored. When the container
 * has a real type, set and initProperty accept only names that type defines. DataStoreImpl fills
 * each read row through initProperty, so a fresh read has only initial values. setStsToOld and
 * setStsToNew move values between the two maps.
 */
package com.ai.appframe2.bo;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A business-object row. Values read from the store are initial (old) values, values set since
 * are new values; get returns the new value when there is one. A container with no initial value
 * is new, one with new values is modified, and delete marks it deleted. setStsToOld makes the
 * current values the initial ones, as after a save.
 * A container made without a type gets ObjectTypeNull and takes any property name.
 */
public class DataContainer implements DataContainerInterface {
  private static final long serialVersionUID = 1L;

  /**
   * Never null: both constructors and setObjectType refuse null, and the shared ObjectTypeNull
   * instance marks an untyped container.
   */
  private ObjectType m_objectType;
  private HashMap m_oldProperties = new HashMap();
  /**
   * A name may sit in both maps at once; the entry here wins on every read.
   */
  private HashMap m_newProperties = new HashMap();
  /**
   * Property name to a map of display name and value; the old map holds the display attributes
   * folded in by setStsToOld.
   */
  private HashMap m_displayAttrs = new HashMap();
  private HashMap m_oldDisplayAttrs = new HashMap();
  private boolean m_isDeleted = false;
  /**
   * Set only by replaceTableName; while null, getTableName falls back to the type's table.
   */
  private String m_tableName = null;
  /** The row id, when the row was read with one. */
  protected String m_rowId = null;

  public DataContainer() {
    m_objectType = ObjectTypeNull.getInstance();
  }

  public DataContainer(ObjectType type) throws AIException {
    if (type == null)
      throw new AIException("数据容器的业务对象类型不能为空");
    m_objectType = type;
  }

  public ObjectType getObjectType() {
    return m_objectType;
  }

  public void setObjectType(ObjectType value) throws AIException {
    if (value == null)
      throw new AIException("数据容器的业务对象类型不能为空");
    m_objectType = value;
  }

  /**
   * Uses instanceof, so an ObjectTypeSingleValue container counts as untyped too and takes any
   * name.
   */
  private boolean isTyped() {
    return !(m_objectType instanceof ObjectTypeNull);
  }

  /**
   * set and initProperty declare no checked exception, so the AIException travels wrapped in a
   * RuntimeException.
   */
  private void checkName(String name) {
    if (isTyped() && m_objectType.getProperty(name) == null)
      throw new RuntimeException(new AIException("业务对象" + m_objectType.getFullName() + "中没有属性" + name));
  }

  public void set(String name, Object value) {
    checkName(name);
    m_newProperties.put(name, value);
  }

  public void initProperty(String name, Object value) {
    checkName(name);
    m_oldProperties.put(name, value);
  }

  /**
   * Tests containsKey rather than null, so a value set to null hides the old one: old NAME "a",
   * then set("NAME", null), and get returns null.
   */
  public Object get(String name) {
    if (m_newProperties.containsKey(name))
      return m_newProperties.get(name);
    return m_oldProperties.get(name);
  }

  public Object getOldObj(String name) {
    return m_oldProperties.get(name);
  }

  public String getAsString(String name) {
    try {
      return DataType.getAsString(get(name));
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * True even when the stored value is null, because only the keys are checked.
   */
  public boolean hasProperty(String name) {
    return m_newProperties.containsKey(name) || m_oldProperties.containsKey(name);
  }

  /**
   * A typed container answers from its definition whether or not a value is held; an untyped one
   * answers only for names holding a value.
   */
  public boolean hasPropertyName(String name) {
    if (isTyped())
      return m_objectType.getProperty(name) != null;
    return hasProperty(name);
  }

  public boolean isPropertyInitial(String name) {
    return m_oldProperties.containsKey(name);
  }

  public boolean isPropertyModified(String name) {
    return m_newProperties.containsKey(name);
  }

  /**
   * Removing the name from all four maps leaves it neither initial nor modified, and drops its
   * display attributes.
   */
  public void clearProperty(String name) {
    m_newProperties.remove(name);
    m_oldProperties.remove(name);
    m_displayAttrs.remove(name);
    m_oldDisplayAttrs.remove(name);
  }

  /**
   * Copies old, then overlays new, so a name in both gives the new value; changing the result
   * leaves the container as it was.
   */
  public HashMap getProperties() {
    HashMap result = new HashMap(m_oldProperties);
    result.putAll(m_newProperties);
    return result;
  }

  public HashMap getNewProperties() {
    return new HashMap(m_newProperties);
  }

  public HashMap getOldProperties() {
    return new HashMap(m_oldProperties);
  }

  /**
   * The key properties that hold a value, with their current values.
   */
  public HashMap getKeyProperties() {
    HashMap result = new HashMap();
    // An untyped container's type defines no key properties, so the result is then empty.
    for (Iterator it = m_objectType.getKeyProperties().keySet().iterator(); it.hasNext();) {
      String key = (String) it.next();
      if (hasProperty(key))
        result.put(key, get(key));
    }
    return result;
  }

  /**
   * The type's property names; for an untyped container, the names that hold a value.
   */
  public String[] getPropertyNames() {
    if (isTyped())
      return (String[]) m_objectType.getProperties().keySet().toArray(new String[0]);
    return (String[]) getProperties().keySet().toArray(new String[0]);
  }

  public String[] getKeyPropertyNames() {
    return (String[]) m_objectType.getKeyProperties().keySet().toArray(new String[0]);
  }

  public String getPropertyType(String name) {
    ObjectType.Property p = m_objectType.getProperty(name);
    // Any name the type does not define, including every name of an untyped container, is treated
    // as String.
    return p == null ? "String" : p.getJavaDataType();
  }

  /**
   * Creates and stores the inner map on first use, so the setters never see null.
   */
  private static HashMap attrMap(HashMap maps, String propertyName) {
    HashMap m = (HashMap) maps.get(propertyName);
    if (m == null) {
      m = new HashMap();
      maps.put(propertyName, m);
    }
    return m;
  }

  public void setDiaplayAttr(String propertyName, String displayName, Object value) {
    attrMap(m_displayAttrs, propertyName).put(displayName, value);
  }

  public void setOldDiaplayAttr(String propertyName, String displayName, Object value) {
    attrMap(m_oldDisplayAttrs, propertyName).put(displayName, value);
  }

  /**
   * Falls back per display name: a new entry for that name wins, otherwise the old one is
   * returned, or null.
   */
  public Object getDispalyAttr(String attrName, String displayAttrName) {
    Map m = (Map) m_displayAttrs.get(attrName);
    if (m != null && m.containsKey(displayAttrName))
      return m.get(displayAttrName);
    return getOldDispalyAttr(attrName, displayAttrName);
  }

  public Object getOldDispalyAttr(String attrName, String displayAttrName) {
    Map m = (Map) m_oldDisplayAttrs.get(attrName);
    return m == null ? null : m.get(displayAttrName);
  }

  /**
   * Returns the live map, unlike getProperties, so a caller's changes alter the container itself.
   */
  public HashMap getDisplayAttrHashMap() {
    return m_displayAttrs;
  }

  public HashMap getOldDisplayAttrHashMap() {
    return m_oldDisplayAttrs;
  }

  /**
   * A deleted container is never new. New and modified exclude each other, since modified needs
   * initial values, and a row read but never set is neither.
   */
  public boolean isNew() {
    return !m_isDeleted && m_oldProperties.isEmpty();
  }

  public boolean isModified() {
    return !m_isDeleted && !m_oldProperties.isEmpty() && !m_newProperties.isEmpty();
  }

  public boolean isDeleted() {
    return m_isDeleted;
  }

  public void delete() {
    m_isDeleted = true;
  }

  public void unDelete() {
    m_isDeleted = false;
  }

  /**
   * Keeps the type and any replaced table name, so the container can be refilled for the same
   * table.
   */
  public void clear() {
    m_oldProperties.clear();
    m_newProperties.clear();
    m_displayAttrs.clear();
    m_oldDisplayAttrs.clear();
    m_isDeleted = false;
    m_rowId = null;
  }

  public void free() {
    clear();
  }

  /**
   * All current values become new values, so the container saves as an insert.
   */
  public void setStsToNew() {
    // getProperties runs before the old map is cleared, because it still reads that map; display
    // attributes are left as they are.
    m_newProperties = getProperties();
    m_oldProperties.clear();
    m_isDeleted = false;
    m_rowId = null;
  }

  /**
   * All current values become initial values, as after a save.
   */
  public void setStsToOld() {
    // The merge has to come before the new map is cleared. Display attributes follow: new entries
    // override old ones per display name, then the new map is emptied.
    m_oldProperties = getProperties();
    m_newProperties.clear();
    for (Iterator it = m_displayAttrs.keySet().iterator(); it.hasNext();) {
      Object key = it.next();
      attrMap(m_oldDisplayAttrs, (String) key).putAll((Map) m_displayAttrs.get(key));
    }
    m_displayAttrs.clear();
    m_isDeleted = false;
  }

  public String getTableName() {
    if (m_tableName != null)
      return m_tableName;
    // For an untyped container this is the type's table, which is null.
    return m_objectType.getMapingEnty();
  }

  public void replaceTableName(String tableName) {
    m_tableName = tableName;
  }

  public boolean isHasRowId() {
    return m_rowId != null;
  }

  public String getMRowId() {
    return m_rowId;
  }

  public String toString() {
    StringBuffer result = new StringBuffer("数据容器：" + m_objectType.getFullName());
    // Names come in HashMap key order, not the order the type defines.
    List names = new ArrayList(getProperties().keySet());
    for (int i = 0; i < names.size(); i++) {
      String name = (String) names.get(i);
      result.append(' ').append(name).append('=').append(get(name));
    }
    return result.toString();
  }
}
