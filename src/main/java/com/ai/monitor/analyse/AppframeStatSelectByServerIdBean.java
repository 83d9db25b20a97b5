/*
 * Holds one row of per-server statistics as a typed view over the framework DataContainer. Its
 * object type is fixed from a business-object name when the object is built and cannot be changed
 * later. Each property has a column-name constant and a group of accessors. The init method writes
 * through initProperty, the set and setNull methods write through set, the plain getter reads get,
 * and the InitialValue getter reads getOldObj. Numeric properties are boxed as Long when stored
 * and converted back with DataType.getAsLong when read.
 */
package com.ai.monitor.analyse;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;

public class AppframeStatSelectByServerIdBean extends DataContainer implements DataContainerInterface, IAppframeStatSelectByServerIdValue {
  /**
   * The constructor and getObjectTypeStatic both resolve this same name through the object type
   * factory, so they get the same type.
   */
  private static String m_boName = "com.ai.monitor.analyse.AppframeStatSelectByServerId";

  /**
   * These constants expose the column keys to callers. The accessors below repeat the same
   * literals rather than using the constants, so a renamed column must be changed in both places.
   */
  public final static String S_StatName = "STAT_NAME";
  public final static String S_Successnumber = "SUCCESSNUMBER";
  public final static String S_StatType = "STAT_TYPE";
  public final static String S_NameHashCode = "NAME_HASH_CODE";
  public final static String S_ServerId = "SERVER_ID";
  public final static String S_Allnumber = "ALLNUMBER";
  public final static String S_Failnumber = "FAILNUMBER";
  public final static String S_Spendtime = "SPENDTIME";
   
  /**
   * Throws AIException if the factory cannot supply the named object type.
   */
  public AppframeStatSelectByServerIdBean() throws AIException {
    super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
  }

  public static ObjectType getObjectTypeStatic() throws AIException {
    return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
  }

  /**
   * Always throws, so the type chosen in the constructor stays in place.
   */
  public void setObjectType(ObjectType value) throws AIException {
    throw new AIException("此种数据容器不能重置业务对象类型");
  }

  /**
   * Writes through initProperty, not set; getStatNameInitialValue later reads this property
   * through getOldObj.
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

  /**
   * The primitive is boxed into a Long before it goes into the container.
   */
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
   * Checked exceptions from DataType.getAsLong are rethrown as RuntimeException, so this getter
   * and the other long getters declare no throws clause.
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

  public void initStatType(String value) {
     initProperty("STAT_TYPE",value);
  }

  public void setStatType(String value) {
     set("STAT_TYPE",value);
  }

  public void setStatTypeNull() {
    set("STAT_TYPE",null);
  }
  /**
   * STAT_TYPE holds the values that qryByServerId and qryByType match against their inlined IN
   * list.
   */
  public String getStatType() {
     return DataType.getAsString(get("STAT_TYPE"));
  }


  public String getStatTypeInitialValue() {
    return DataType.getAsString(getOldObj("STAT_TYPE"));
  }

  /**
   * NAME_HASH_CODE is stored as a long, matching the signed integers that the hashCode pattern in
   * AppframeStatImpl accepts.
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

  public void initServerId(String value) {
     initProperty("SERVER_ID",value);
  }

  public void setServerId(String value) {
     set("SERVER_ID",value);
  }

  public void setServerIdNull() {
    set("SERVER_ID",null);
  }
  /**
   * SERVER_ID is the column that qryByServerId matches by substring.
   */
  public String getServerId() {
     return DataType.getAsString(get("SERVER_ID"));
  }


  public String getServerIdInitialValue() {
    return DataType.getAsString(getOldObj("SERVER_ID"));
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
   * Reads through getOldObj instead of get, pairing with initAllnumber, which writes through
   * initProperty.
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


  /**
   * Wraps conversion failures in RuntimeException in the same way as the current-value getter.
   */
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
   * Stores null rather than a boxed zero, so the property is empty rather than 0.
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


}
