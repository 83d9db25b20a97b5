package com.ai.appframe2.common;

import java.util.Map;

/**
 * The definition of a business object: its full name, the table it maps to (which may hold a
 * braced sub-table name such as {INS_PROD}), its properties and its key properties.
 */
public interface ObjectType {
  public String getFullName();

  public String getMapingEnty();

  /**
   * The named property, or null when the type has none of that name.
   */
  public Property getProperty(String name);

  /**
   * All properties by name, in definition order.
   */
  public Map getProperties();

  /**
   * The key properties by name.
   */
  public Map getKeyProperties();

  /**
   * A property of a business object.
   */
  public interface Property {
    public String getName();

    /**
     * The kind: "PK" for a key column, "COL" for a column, "VIRTUAL" for a value not stored.
     */
    public String getType();

    /**
     * The data type name as DataType reads it ("String", "Long", "DateTime"...).
     */
    public String getJavaDataType();

    public String getMapingColName();
  }
}
