/*
 * Contract for a business-object row that is written, tracked and stored. It extends the read-only
 * AIDataBase view, used by the grid tags, with writes, per-property initial and changed state, row
 * state transitions and the table name. CorbaBoEngine saves arrays of these.
 */
package com.ai.appframe2.common;

import java.util.HashMap;

/**
 * A business-object row: typed properties with their initial (stored) and new (changed) values,
 * display attributes, a state (new, modified, deleted) and the table it is stored in.
 */
public interface DataContainerInterface extends DataStructInterface {
  public ObjectType getObjectType();

  public void setObjectType(ObjectType value) throws AIException;

  public void set(String name, Object value) throws AIException;

  public void initProperty(String name, Object value) throws AIException;

  /**
   * Reads the initial (stored) value of a property, beside the inherited get.
   */
  public Object getOldObj(String name);

  public String getAsString(String name);

  public boolean hasProperty(String name) throws AIException;

  public boolean hasPropertyName(String name);

  public boolean isPropertyInitial(String name) throws AIException;

  public boolean isPropertyModified(String name) throws AIException;

  public void clearProperty(String name);

  public HashMap getProperties();

  public HashMap getNewProperties();

  /**
   * getOldProperties and getNewProperties give the initial and changed value sets that the type
   * comment separates.
   */
  public HashMap getOldProperties();

  public HashMap getKeyProperties();

  public String[] getPropertyNames();

  public String[] getKeyPropertyNames();

  public String getPropertyType(String name);

  public void setDiaplayAttr(String propertyName, String displayName, Object value);

  public void setOldDiaplayAttr(String propertyName, String displayName, Object value);

  /**
   * The initial-value counterpart of the inherited getDispalyAttr, with the same argument order.
   */
  public Object getOldDispalyAttr(String attrName, String displayAttrName);

  public HashMap getDisplayAttrHashMap();

  public HashMap getOldDisplayAttrHashMap();

  public boolean isNew();

  public boolean isModified();

  public boolean isDeleted();

  public void delete();

  public void unDelete();

  public void clear();

  public void free();

  public void setStsToNew();

  public void setStsToOld();

  public String getTableName();

  /**
   * Changes the table that getTableName reports for this row.
   */
  public void replaceTableName(String tableName);
}
