package com.ai.appframe2.subtable.bo;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.subtable.cfg.ICfgSubTableValue;

/**
 * Bean for one sub-table configuration row. Property values are kept by the DataContainer, keyed
 * by the S_ column name constants below.
 */
public class CfgSubTableBean extends DataContainer implements
        DataContainerInterface, ICfgSubTableValue 
{
  /**
   * Both the constructor and getObjectTypeStatic look up the business object type by this name.
   * Changing it changes the definition behind every instance.
   */
  private static String m_boName = "com.ai.appframe2.subtable.bo.CfgSubTable";

  /**
   * CfgSubTableBean 的构造方法
   * 
 * @throws AIException 
   */
  public CfgSubTableBean() throws AIException
  {
    // The object type is fixed here, and setObjectType refuses any later change.
    super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
  }
  
  /**
   * 获取CfgSubTableBean的ObjectType (BOCfgSubTable)
   * 
 * @throws AIException 
   */
  public static ObjectType getObjectTypeStatic() throws AIException
  {
    return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
  }
  
  /**
   * 不允许重置业务对象类型，总是抛出异常
   * 
 * @throws AIException 
   */
  @Override
  public void setObjectType(ObjectType value) throws AIException 
  {
    // Always throws, so the fields of this bean stay bound to the type it was built with.
    throw new AIException("此种数据容器不能重置业务对象类型");
  }

  public static final String S_State = "STATE";// 状态
  /**
   * 初始化状态
   * 
   * @param value -
   *            状态
   */
  public void initState(String value)
  {
    // get returns the current value, while the InitialValue getters read getOldObj. Use init when
    // loading a value and set when editing one.
    initProperty(S_State, value);
  }

  /**
   * 设置状态
   * 
   * @param value -
   *            状态
   */
  public void setState(String value)
  {
    set(S_State, value);
  }

  /**
   * 设置 状态 为空
   */
  public void setStateNull()
  {
    set(S_State, null);
  }
  /**
   * 获取状态
   * @return 状态
   */
  public String getState()
  {
    // DataType.getAsString turns whatever object is stored under the column into a String.
    return DataType.getAsString(get(S_State));
  }

  /**
   * 获取 状态 初始值
   * @return 状态 初始值
   */
  public String getStateInitialValue()
  {
    return DataType.getAsString(getOldObj(S_State));
  }
  /**
   * Table name expression, held apart from the plain TABLE_NAME column.
   */
  public static final String S_TableNameExpr = "TABLE_NAME_EXPR";// 表名自定义表达式
  /**
   * 初始化表名自定义表达式
   * 
   * @param value -
   *            表名自定义表达式
   */
  public void initTableNameExpr(String value)
  {
    initProperty(S_TableNameExpr, value);
  }

  /**
   * 设置表名自定义表达式
   * 
   * @param value -
   *            表名自定义表达式
   */
  public void setTableNameExpr(String value)
  {
    set(S_TableNameExpr, value);
  }

  /**
   * 设置 表名自定义表达式 为空
   */
  public void setTableNameExprNull()
  {
    set(S_TableNameExpr, null);
  }
  /**
   * 获取表名自定义表达式
   * @return 表名自定义表达式
   */
  public String getTableNameExpr()
  {
    return DataType.getAsString(get(S_TableNameExpr));
  }

  /**
   * 获取 表名自定义表达式 初始值
   * @return 表名自定义表达式 初始值
   */
  public String getTableNameExprInitialValue()
  {
    return DataType.getAsString(getOldObj(S_TableNameExpr));
  }
  public static final String S_Remarks = "REMARKS";// 备注
  /**
   * 初始化备注
   * 
   * @param value -
   *            备注
   */
  public void initRemarks(String value)
  {
    initProperty(S_Remarks, value);
  }

  /**
   * 设置备注
   * 
   * @param value -
   *            备注
   */
  public void setRemarks(String value)
  {
    set(S_Remarks, value);
  }

  /**
   * 设置 备注 为空
   */
  public void setRemarksNull()
  {
    set(S_Remarks, null);
  }
  /**
   * 获取备注
   * @return 备注
   */
  public String getRemarks()
  {
    return DataType.getAsString(get(S_Remarks));
  }

  /**
   * 获取 备注 初始值
   * @return 备注 初始值
   */
  public String getRemarksInitialValue()
  {
    return DataType.getAsString(getOldObj(S_Remarks));
  }
  public static final String S_TableName = "TABLE_NAME";//表名称
  /**
   * 初始化表名称
   * 
   * @param value -
   *            表名称
   */
  public void initTableName(String value)
  {
    initProperty(S_TableName, value);
  }

  /**
   * 设置表名称
   * 
   * @param value -
   *            表名称
   */
  public void setTableName(String value)
  {
    set(S_TableName, value);
  }

  /**
   * 设置 表名称 为空
   */
  public void setTableNameNull()
  {
    set(S_TableName, null);
  }
  /**
   * 获取表名称
   * @return 表名称
   */
  @Override
  public String getTableName()
  {
    return DataType.getAsString(get(S_TableName));
  }

  /**
   * 获取 表名称 初始值
   * @return 表名称 初始值
   */
  public String getTableNameInitialValue()
  {
    return DataType.getAsString(getOldObj(S_TableName));
  }

}
