/*
 * A DataContainer typed as the SysIdGenerator business object, holding one id-generator row. Its
 * getters read columns by the S_ name constants, as strings or converted to long. IdGenerator
 * builds its sequence cache items from these values and answers its history questions from them.
 */
package com.ai.appframe2.bo;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;

/**
 * One id-generator row: the sequence behind the ids of a table, how its values are spread
 * (skip type and increment), and whether and where the table keeps history rows.
 */
public class SysIdGeneratorBean extends DataContainer {
  /**
   * ObjectTypeFactory reads this name from com/ai/appframe2/bo/SysIdGenerator.bo and keeps the
   * result, so later lookups reuse that type.
   */
  private static String m_boName = "com.ai.appframe2.bo.SysIdGenerator";

  public static final String S_TableName = "TABLE_NAME";
  public static final String S_DataSource = "DATA_SOURCE";
  public static final String S_SequenceName = "SEQUENCE_NAME";
  public static final String S_IncrementValue = "INCREMENT_VALUE";
  public static final String S_SkipType = "SKIP_TYPE";
  public static final String S_SequenceDealClass = "SEQUENCE_DEAL_CLASS";
  public static final String S_HisTableName = "HIS_TABLE_NAME";
  public static final String S_HisSequenceName = "HIS_SEQUENCE_NAME";
  public static final String S_HisDataFlag = "HIS_DATA_FLAG";
  public static final String S_HisDoneCodeFlag = "HIS_DONE_CODE_FLAG";

  /**
   * DataStoreImpl.retrieve makes containers with newInstance, which needs this no-argument
   * constructor. It throws AIException when the type definition cannot be loaded.
   */
  public SysIdGeneratorBean() throws AIException {
    super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
  }

  public static ObjectType getObjectTypeStatic() throws AIException {
    return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
  }

  public String getDataSource() {
    return getAsString(S_DataSource);
  }

  public String getSequenceName() {
    return getAsString(S_SequenceName);
  }

  public long getIncrementValue() {
    return getLong(S_IncrementValue);
  }

  public int getSkipType() {
    return (int) getLong(S_SkipType);
  }

  public String getSequenceDealClass() {
    return getAsString(S_SequenceDealClass);
  }

  public String getHisTableName() {
    return getAsString(S_HisTableName);
  }

  public String getHisSequenceName() {
    return getAsString(S_HisSequenceName);
  }

  public String getHisDataFlag() {
    return getAsString(S_HisDataFlag);
  }

  public String getHisDoneCodeFlag() {
    return getAsString(S_HisDoneCodeFlag);
  }

  /**
   * DataType.getAsLong can throw a checked exception, which is passed on wrapped in a
   * RuntimeException because the getters declare none.
   */
  private long getLong(String name) {
    try {
      return DataType.getAsLong(get(name));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
