package com.ai.appframe2.subtable;

import java.util.HashMap;

/**
 * A split table and the converted values of its split columns, from which its real name is
 * built.
 */
public class CrossVar {
  private String m_tableName;
  private HashMap m_colsAndValues = new HashMap();

  public String getTableName() {
    return m_tableName;
  }

  public void setTableName(String tableName) {
    m_tableName = tableName;
  }

  public void addColAndValue(String column, String value) {
    m_colsAndValues.put(column, value);
  }

  public HashMap getColsAndValues() {
    return m_colsAndValues;
  }
}
