/*
 * Holds one row of chart data grouped by statistic as a typed view over the framework
 * DataContainer. Its object type is fixed in the constructor from a business-object name and
 * cannot be replaced. This row has neither SERVER_ID nor STAT_TYPE, so it keeps only the name,
 * hash code, counts, spend time and PERIOD properties. Each property has a column constant and
 * init, set, setNull, get and InitialValue accessors. Numbers are boxed as Long when stored and
 * read back with DataType.getAsLong, with failures rethrown as RuntimeException.
 */
package com.ai.monitor.analyse;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;

public class StatChartByTypeBean extends DataContainer implements DataContainerInterface, IStatChartByTypeValue {
  /**
   * Both the constructor and getObjectTypeStatic resolve this name through the object type
   * factory.
   */
  private static String m_boName = "com.ai.monitor.analyse.StatChartByType";

  /**
   * These constants expose column keys, but the accessors use their own literals, so a rename must
   * update both.
   */
  public final static String S_StatName = "STAT_NAME";
  public final static String S_Successnumber = "SUCCESSNUMBER";
  public final static String S_NameHashCode = "NAME_HASH_CODE";
  public final static String S_Allnumber = "ALLNUMBER";
  public final static String S_Failnumber = "FAILNUMBER";
  public final static String S_Spendtime = "SPENDTIME";
  public final static String S_Period = "PERIOD";
   
  /**
   * Throws AIException when the factory lookup for m_boName fails.
   */
  public StatChartByTypeBean() throws AIException {
    super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
  }

  public static ObjectType getObjectTypeStatic() throws AIException {
    return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
  }

  /**
   * Always throws, so the object type chosen by the constructor is permanent.
   */
  public void setObjectType(ObjectType value) throws AIException {
    throw new AIException("此种数据容器不能重置业务对象类型");
  }

  /**
   * Writes through initProperty; the matching InitialValue getter reads it back through getOldObj.
   */
  public void initStatName(String value) {
     initProperty("STAT_NAME",value);
  }

  public void setStatName(String value) {
     set("STAT_NAME",value);
  }

  public void setStatNameNull() {
    set("STAT_NAME",null);
  }
  public String getStatName() {
     return DataType.getAsString(get("STAT_NAME"));
  }


  public String getStatNameInitialValue() {
    return DataType.getAsString(getOldObj("STAT_NAME"));
  }

  public void initSuccessnumber(long value) {
     initProperty("SUCCESSNUMBER",new Long(value));
  }

  public void setSuccessnumber(long value) {
     set("SUCCESSNUMBER",new Long(value));
  }

  public void setSuccessnumberNull() {
    set("SUCCESSNUMBER",null);
  }
  /**
   * DataType.getAsLong may throw a checked exception, which is rethrown as RuntimeException to
   * keep the getter free of a throws clause.
   */
  public long getSuccessnumber() {
   try {
        return DataType.getAsLong(get("SUCCESSNUMBER"));
   } catch(Exception e) {
      throw new RuntimeException(e);
   }
  }


  public long getSuccessnumberInitialValue() {
  try {
     return DataType.getAsLong(getOldObj("SUCCESSNUMBER"));
  } catch (Exception e) {
       throw new RuntimeException(e);
  }
  }

  /**
   * NAME_HASH_CODE is the column that getData2 filters with the hashCode IN list.
   */
  public void initNameHashCode(long value) {
     initProperty("NAME_HASH_CODE",new Long(value));
  }

  public void setNameHashCode(long value) {
     set("NAME_HASH_CODE",new Long(value));
  }

  public void setNameHashCodeNull() {
    set("NAME_HASH_CODE",null);
  }
  public long getNameHashCode() {
   try {
        return DataType.getAsLong(get("NAME_HASH_CODE"));
   } catch(Exception e) {
      throw new RuntimeException(e);
   }
  }


  public long getNameHashCodeInitialValue() {
  try {
     return DataType.getAsLong(getOldObj("NAME_HASH_CODE"));
  } catch (Exception e) {
       throw new RuntimeException(e);
  }
  }

  public void initAllnumber(long value) {
     initProperty("ALLNUMBER",new Long(value));
  }

  public void setAllnumber(long value) {
     set("ALLNUMBER",new Long(value));
  }

  public void setAllnumberNull() {
    set("ALLNUMBER",null);
  }
  public long getAllnumber() {
   try {
        return DataType.getAsLong(get("ALLNUMBER"));
   } catch(Exception e) {
      throw new RuntimeException(e);
   }
  }


  /**
   * Returns the value read through getOldObj, paired with initAllnumber, not the value from set.
   */
  public long getAllnumberInitialValue() {
  try {
     return DataType.getAsLong(getOldObj("ALLNUMBER"));
  } catch (Exception e) {
       throw new RuntimeException(e);
  }
  }

  public void initFailnumber(long value) {
     initProperty("FAILNUMBER",new Long(value));
  }

  public void setFailnumber(long value) {
     set("FAILNUMBER",new Long(value));
  }

  public void setFailnumberNull() {
    set("FAILNUMBER",null);
  }
  public long getFailnumber() {
   try {
        return DataType.getAsLong(get("FAILNUMBER"));
   } catch(Exception e) {
      throw new RuntimeException(e);
   }
  }


  public long getFailnumberInitialValue() {
  try {
     return DataType.getAsLong(getOldObj("FAILNUMBER"));
  } catch (Exception e) {
       throw new RuntimeException(e);
  }
  }

  public void initSpendtime(long value) {
     initProperty("SPENDTIME",new Long(value));
  }

  public void setSpendtime(long value) {
     set("SPENDTIME",new Long(value));
  }

  /**
   * Stores null rather than a boxed zero.
   */
  public void setSpendtimeNull() {
    set("SPENDTIME",null);
  }
  public long getSpendtime() {
   try {
        return DataType.getAsLong(get("SPENDTIME"));
   } catch(Exception e) {
      throw new RuntimeException(e);
   }
  }


  public long getSpendtimeInitialValue() {
  try {
     return DataType.getAsLong(getOldObj("SPENDTIME"));
  } catch (Exception e) {
       throw new RuntimeException(e);
  }
  }

  /**
   * PERIOD is shared with the server chart row but missing from the selection row.
   */
  public void initPeriod(long value) {
     initProperty("PERIOD",new Long(value));
  }

  public void setPeriod(long value) {
     set("PERIOD",new Long(value));
  }

  public void setPeriodNull() {
    set("PERIOD",null);
  }
  /**
   * Converts with DataType.getAsLong and wraps any checked failure in RuntimeException.
   */
  public long getPeriod() {
   try {
        return DataType.getAsLong(get("PERIOD"));
   } catch(Exception e) {
      throw new RuntimeException(e);
   }
  }


  /**
   * Reads through getOldObj, paired with initPeriod.
   */
  public long getPeriodInitialValue() {
  try {
     return DataType.getAsLong(getOldObj("PERIOD"));
  } catch (Exception e) {
       throw new RuntimeException(e);
  }
  }


}
