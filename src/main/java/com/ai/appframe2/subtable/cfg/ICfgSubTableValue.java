/*
 * Declares the same five String accessors (init, set, setNull, get and getInitialValue) for each
 * of four columns: State, TableNameExpr, Remarks and TableName. The init and InitialValue methods
 * are separate from set and get, so a row's starting value stays distinct from its current one.
 */
package com.ai.appframe2.subtable.cfg;

import com.ai.appframe2.common.DataStructInterface;

/**
 * A sub-table configuration row: a table and the expression naming its split tables, e.g. T[TABLE]_C[REGION_ID].
 */
public interface ICfgSubTableValue extends DataStructInterface {
  public void initState(String value);

  public void setState(String value);

  public void setStateNull();

  public String getState();

  public String getStateInitialValue();

  /**
   * The expression is a plain String here, and this interface does not check its syntax.
   */
  public void initTableNameExpr(String value);

  public void setTableNameExpr(String value);

  public void setTableNameExprNull();

  public String getTableNameExpr();

  public String getTableNameExprInitialValue();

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
