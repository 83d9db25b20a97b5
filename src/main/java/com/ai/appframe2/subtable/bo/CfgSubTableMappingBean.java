package com.ai.appframe2.subtable.bo;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.subtable.cfg.ICfgSubTableMappingValue;

/**
 * Bean for one mapping row, holding a table name, a column name and the name of a class that
 * converts that column's value.
 */
public class CfgSubTableMappingBean extends DataContainer implements
        DataContainerInterface, ICfgSubTableMappingValue 
{
  /**
   * The constructor and getObjectTypeStatic both resolve the business object type from this name.
   * A different name means a different definition behind every instance.
   */
  private static String m_boName = "com.ai.appframe2.subtable.bo.CfgSubTableMapping";

  /**
   * CfgSubTableMappingBean 的构造方法
   * 
 * @throws AIException 
   */
  public CfgSubTableMappingBean() throws AIException
  {
    // The type is bound once here, and setObjectType below rejects any replacement.
    super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
  }
  
  /**
   * 获取CfgSubTableMappingBean的ObjectType (BOCfgSubTableMapping)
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
    // Always throws, so an instance can never be moved to another object type.
    throw new AIException("此种数据容器不能重置业务对象类型");
  }

  public static final String S_ColumnName = "COLUMN_NAME";//字段名称
  /**
   * 初始化字段名称
   * 
   * @param value -
   *            字段名称
   */
  public void initColumnName(String value)
  {
    // initProperty is for loading a value. The InitialValue getters read it back through
    // getOldObj, while get returns the current value.
    initProperty(S_ColumnName, value);
  }

  /**
   * 设置字段名称
   * 
   * @param value -
   *            字段名称
   */
  public void setColumnName(String value)
  {
    set(S_ColumnName, value);
  }

  /**
   * 设置 字段名称 为空
   */
  public void setColumnNameNull()
  {
    set(S_ColumnName, null);
  }
  /**
   * 获取字段名称
   * @return 字段名称
   */
  public String getColumnName()
  {
    // The stored object is converted to a String by DataType.getAsString.
    return DataType.getAsString(get(S_ColumnName));
  }

  /**
   * 获取 字段名称 初始值
   * @return 字段名称 初始值
   */
  public String getColumnNameInitialValue()
  {
    return DataType.getAsString(getOldObj(S_ColumnName));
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
   * Only the class name is stored, as text. Nothing in this bean checks that such a class exists.
   */
  public static final String S_ColumnConvertClass = "COLUMN_CONVERT_CLASS";//动态值得转换类的名称
  /**
   * 初始化动态值得转换类的名称
   * 
   * @param value -
   *            动态值得转换类的名称
   */
  public void initColumnConvertClass(String value)
  {
    initProperty(S_ColumnConvertClass, value);
  }

  /**
   * 设置动态值得转换类的名称
   * 
   * @param value -
   *            动态值得转换类的名称
   */
  public void setColumnConvertClass(String value)
  {
    set(S_ColumnConvertClass, value);
  }

  /**
   * 设置 动态值得转换类的名称 为空
   */
  public void setColumnConvertClassNull()
  {
    set(S_ColumnConvertClass, null);
  }
  /**
   * 获取动态值得转换类的名称
   * @return 动态值得转换类的名称
   */
  public String getColumnConvertClass()
  {
    return DataType.getAsString(get(S_ColumnConvertClass));
  }

  /**
   * 获取 动态值得转换类的名称 初始值
   * @return 动态值得转换类的名称 初始值
   */
  public String getColumnConvertClassInitialValue()
  {
    return DataType.getAsString(getOldObj(S_ColumnConvertClass));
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
