/*
 * Declares the same five String accessors (init, set, setNull, get and getInitialValue) for each
 * of five columns: ColumnName, State, ColumnConvertClass, Remarks and TableName. The init and
 * InitialValue methods are separate from set and get. This lets a column's starting value be
 * reported apart from its current one.
 */
package com.ai.appframe2.subtable.cfg;

import com.ai.appframe2.common.DataStructInterface;

/**
 * A sub-table column row: a split column of a table (or of @GLOBAL_TABLE@) and the class converting its value.
 */
public interface ICfgSubTableMappingValue extends DataStructInterface {
  public void initColumnName(String value);

  public void setColumnName(String value);

  public void setColumnNameNull();

  public String getColumnName();

  public String getColumnNameInitialValue();

  public void initState(String value);

  public void setState(String value);

  public void setStateNull();

  public String getState();

  public String getStateInitialValue();

  /**
   * The converting class is held only as a name in text. Nothing in this interface loads it or
   * checks that it exists.
   */
  public void initColumnConvertClass(String value);

  public void setColumnConvertClass(String value);

  public void setColumnConvertClassNull();

  public String getColumnConvertClass();

  public String getColumnConvertClassInitialValue();

  public void initRemarks(String value);

  public void setRemarks(String value);

  public void setRemarksNull();

  public String getRemarks();

  public String getRemarksInitialValue();

  public void initTableName(String value);

  public void setTableName(String value);

  public void setTableNameNull();

  public String getTableName();

  public String getTableNameInitialValue();
}
