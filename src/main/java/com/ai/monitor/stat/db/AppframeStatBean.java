/*
 * Typed row bean for the statistics table, built on the framework's generic DataContainer, whose
 * values are keyed by the column-name constants below. The business-object type is resolved once
 * when the class loads, the constructor binds every instance to it, and setObjectType refuses any
 * change. Each column has an init method that goes through initProperty, set and set-to-null
 * methods that go through set, a getter that reads get, and an initial-value getter that reads
 * getOldObj. Numeric and timestamp getters convert through DataType and rethrow any failure
 * unchecked; string getters convert with no try block.
 */
package com.ai.monitor.stat.db;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;

import java.sql.Timestamp;

public class AppframeStatBean extends DataContainer implements DataContainerInterface, IAppframeStatValue {

    /**
     * Name passed to the object type factory in the static block; the factory has to resolve it or
     * class loading fails.
     */
    private static String m_boName = "com.ai.monitor.stat.db.AppframeStat";
    
    /**
     * These sixteen keys are the same columns the JDBC insert in the database persistence class
     * lists, so the bean and that insert describe one row shape.
     */
    public static final String S_StatName = "STAT_NAME"; //STAT_NAME字段
    
    public static final String S_MinTime = "MIN_TIME"; //MIN_TIME字段
    
    public static final String S_StatType = "STAT_TYPE"; //STAT_TYPE字段
    
    public static final String S_SpendTime = "SPEND_TIME"; //SPEND_TIME字段
    
    public static final String S_BeyondNum = "BEYOND_NUM"; //BEYOND_NUM字段
    
    public static final String S_FetNum = "FET_NUM"; //FET_NUM字段
    
    public static final String S_SuccessNum = "SUCCESS_NUM"; //SUCCESS_NUM字段
    
    public static final String S_EndTime = "END_TIME"; //END_TIME字段
    
    public static final String S_Parent = "PARENT"; //PARENT字段
    
    public static final String S_ServerId = "SERVER_ID"; //SERVER_ID字段
    
    public static final String S_StartTime = "START_TIME"; //START_TIME字段
    
    public static final String S_MaxTime = "MAX_TIME"; //MAX_TIME字段
    
    public static final String S_FailNum = "FAIL_NUM"; //FAIL_NUM字段
    
    public static final String S_Id = "ID"; //ID字段
    
    public static final String S_NameHashCode = "NAME_HASH_CODE";  //NAME_HASH_CODE字段
    
    public static final String S_ParentHashCode = "PARENT_HASH_CODE";  //PARENT_HASH_CODE字段
    
    /**
     * Stays null until the static block below has run; the constructor and getObjectTypeStatic
     * both read it.
     */
    public static ObjectType S_TYPE = null;

    static
    {
        try
        {
            // A failed lookup is rethrown unchecked from the static initializer, so the class
            // fails to initialize and no bean can be built.
            S_TYPE = ServiceManager.getObjectTypeFactory()
                    .getInstance(m_boName);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public AppframeStatBean() throws AIException
    {
        // Binds each new instance to the one shared type resolved at class load.
        super(S_TYPE);
    }

    public static ObjectType getObjectTypeStatic() throws AIException
    {
        return S_TYPE;
    }
    
    /**
    *
    * 无效方法
    */
    @Override
    public void setObjectType(ObjectType value) throws AIException
    {
        // Always throws, so the type bound by the constructor can never be replaced on an
        // instance.
        throw new AIException("此种数据容器不能重置业务对象类型");
    }
    
    /**
    * 设置STAT_NAME字段
    *
    */
    public void initStatName(String value)
    {
        // Goes through initProperty, not set; the set and set-null methods below use set for the
        // same key.
        initProperty(S_StatName, value);
    }
    
    /**
    * 设置STAT_NAME字段
    *
    */
    public void setStatName(String value)
    {
        set(S_StatName, value);
    }
    
    /**
    * 设置STAT_NAME字段
    *
    */
    public void setStatNameNull()
    {
        set(S_StatName, null);
    }
    
    /**
    * 取STAT_NAME字段的值
    *
    * @return String
    */
    public String getStatName()
    {
        // DataType.getAsString needs no try block here, since it compiles without one and so
        // declares no checked exception.
        return DataType.getAsString(get(S_StatName));
    }
    
    /**
    * 取STAT_NAME字段的初始值
    *
    * @return String
    */
    public String getStatNameInitialValue()
    {
        // Reads getOldObj instead of get for the same key; every InitialValue getter in this class
        // takes its value from that source.
        return DataType.getAsString(getOldObj(S_StatName));
    }
    
    /**
    * 设置MIN_TIME字段
    *
    */
    public void initMinTime(long value)
    {
        // The primitive is boxed into a Long before it is stored, as in every long-typed init and
        // set method.
        initProperty(S_MinTime, new Long(value));
    }
    
    /**
    * 设置MIN_TIME字段
    *
    */
    public void setMinTime(long value)
    {
        set(S_MinTime, new Long(value));
    }
    
    /**
    * 设置MIN_TIME字段
    *
    */
    public void setMinTimeNull()
    {
        set(S_MinTime, null);
    }
    
    /**
    * 取MIN_TIME字段的值
    *
    * @return long
    */
    public long getMinTime()
    {
        try
        {
            // Any exception from getAsLong is rethrown wrapped in RuntimeException, which keeps
            // the plain long return type; all the numeric getters repeat this pattern.
            return DataType.getAsLong(get(S_MinTime));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 取MIN_TIME字段的初始值
    *
    * @return long
    */
    public long getMinTimeInitialValue()
    {
        try
        {
            // Same conversion and wrapping as getMinTime, applied to the value from getOldObj.
            return DataType.getAsLong(getOldObj(S_MinTime));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 设置STAT_TYPE字段
    *
    */
    public void initStatType(String value)
    {
        // The persistence classes fill STAT_TYPE from the item's getType.
        initProperty(S_StatType, value);
    }
    
    /**
    * 设置STAT_TYPE字段
    *
    */
    public void setStatType(String value)
    {
        set(S_StatType, value);
    }
    
    /**
    * 设置STAT_TYPE字段
    *
    */
    public void setStatTypeNull()
    {
        set(S_StatType, null);
    }
    
    /**
    * 取STAT_TYPE字段的值
    *
    * @return String
    */
    public String getStatType()
    {
        // The result is a String straight from getAsString, with no wrapping.
        return DataType.getAsString(get(S_StatType));
    }
    
    /**
    * 取STAT_TYPE字段的初始值
    *
    * @return String
    */
    public String getStatTypeInitialValue()
    {
        return DataType.getAsString(getOldObj(S_StatType));
    }
    
    /**
    * 设置SPEND_TIME字段
    *
    */
    public void initSpendTime(long value)
    {
        // SPEND_TIME receives the call container's getSpendTime in the database insert.
        initProperty(S_SpendTime, new Long(value));
    }
    
    /**
    * 设置SPEND_TIME字段
    *
    */
    public void setSpendTime(long value)
    {
        set(S_SpendTime, new Long(value));
    }
    
    /**
    * 设置SPEND_TIME字段
    *
    */
    public void setSpendTimeNull()
    {
        set(S_SpendTime, null);
    }
    
    /**
    * 取SPEND_TIME字段的值
    *
    * @return long
    */
    public long getSpendTime()
    {
        try
        {
            // Conversion errors surface as RuntimeException, not as an AIException.
            return DataType.getAsLong(get(S_SpendTime));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 取SPEND_TIME字段的初始值
    *
    * @return long
    */
    public long getSpendTimeInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj(S_SpendTime));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 设置BEYOND_NUM字段
    *
    */
    public void initBeyondNum(long value)
    {
        // BEYOND_NUM receives the container's getBeyondNum in the database insert.
        initProperty(S_BeyondNum, new Long(value));
    }
    
    /**
    * 设置BEYOND_NUM字段
    *
    */
    public void setBeyondNum(long value)
    {
        set(S_BeyondNum, new Long(value));
    }
    
    /**
    * 设置BEYOND_NUM字段
    *
    */
    public void setBeyondNumNull()
    {
        set(S_BeyondNum, null);
    }
    
    /**
    * 取BEYOND_NUM字段的值
    *
    * @return long
    */
    public long getBeyondNum()
    {
        try
        {
            // Same long conversion and unchecked rethrow as the other numeric getters.
            return DataType.getAsLong(get(S_BeyondNum));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 取BEYOND_NUM字段的初始值
    *
    * @return long
    */
    public long getBeyondNumInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj(S_BeyondNum));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 设置FET_NUM字段
    *
    */
    public void initFetNum(long value)
    {
        // FET_NUM receives the container's getFetNum in the database insert.
        initProperty(S_FetNum, new Long(value));
    }
    
    /**
    * 设置FET_NUM字段
    *
    */
    public void setFetNum(long value)
    {
        set(S_FetNum, new Long(value));
    }
    
    /**
    * 设置FET_NUM字段
    *
    */
    public void setFetNumNull()
    {
        set(S_FetNum, null);
    }
    
    /**
    * 取FET_NUM字段的值
    *
    * @return long
    */
    public long getFetNum()
    {
        try
        {
            // Any exception from getAsLong is rethrown wrapped in RuntimeException.
            return DataType.getAsLong(get(S_FetNum));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 取FET_NUM字段的初始值
    *
    * @return long
    */
    public long getFetNumInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj(S_FetNum));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 设置SUCCESS_NUM字段
    *
    */
    public void initSuccessNum(long value)
    {
        // The database insert fills SUCCESS_NUM from the container's getSucessNum, spelled that
        // way.
        initProperty(S_SuccessNum, new Long(value));
    }
    
    /**
    * 设置SUCCESS_NUM字段
    *
    */
    public void setSuccessNum(long value)
    {
        set(S_SuccessNum, new Long(value));
    }
    
    /**
    * 设置SUCCESS_NUM字段
    *
    */
    public void setSuccessNumNull()
    {
        set(S_SuccessNum, null);
    }
    
    /**
    * 取SUCCESS_NUM字段的值
    *
    * @return long
    */
    public long getSuccessNum()
    {
        try
        {
            // Same long conversion and unchecked rethrow as the other numeric getters.
            return DataType.getAsLong(get(S_SuccessNum));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 取SUCCESS_NUM字段的初始值
    *
    * @return long
    */
    public long getSuccessNumInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj(S_SuccessNum));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 设置END_TIME字段
    *
    */
    public void initEndTime(Timestamp value)
    {
        // Stores the Timestamp as given; the database insert builds one from the item's end-time
        // millis.
        initProperty(S_EndTime, value);
    }
    
    /**
    * 设置END_TIME字段
    *
    */
    public void setEndTime(Timestamp value)
    {
        set(S_EndTime, value);
    }
    
    /**
    * 设置END_TIME字段
    *
    */
    public void setEndTimeNull()
    {
        set(S_EndTime, null);
    }
    
    /**
    * 取END_TIME字段的值
    *
    * @return Timestamp
    */
    public Timestamp getEndTime()
    {
        try
        {
            // getAsDateTime turns the stored object into a Timestamp, and any exception is wrapped
            // in RuntimeException.
            return DataType.getAsDateTime(get(S_EndTime));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 取END_TIME字段的初始值
    *
    * @return Timestamp
    */
    public Timestamp getEndTimeInitialValue()
    {
        try
        {
            return DataType.getAsDateTime(getOldObj(S_EndTime));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 设置PARENT字段
    *
    */
    public void initParent(String value)
    {
        // The database insert fills PARENT from the container's getParent and stores that string's
        // hash in PARENT_HASH_CODE, so the two columns go together.
        initProperty(S_Parent, value);
    }
    
    /**
    * 设置PARENT字段
    *
    */
    public void setParent(String value)
    {
        set(S_Parent, value);
    }
    
    /**
    * 设置PARENT字段
    *
    */
    public void setParentNull()
    {
        set(S_Parent, null);
    }
    
    /**
    * 取PARENT字段的值
    *
    * @return String
    */
    public String getParent()
    {
        // The result is a String straight from getAsString, with no wrapping.
        return DataType.getAsString(get(S_Parent));
    }
    
    /**
    * 取PARENT字段的初始值
    *
    * @return String
    */
    public String getParentInitialValue()
    {
        return DataType.getAsString(getOldObj(S_Parent));
    }
    
    /**
    * 设置SERVER_ID字段
    *
    */
    public void initServerId(String value)
    {
        // The database insert takes SERVER_ID from the item's getServerId, while the log writer
        // prints the root configuration's server id.
        initProperty(S_ServerId, value);
    }
    
    /**
    * 设置SERVER_ID字段
    *
    */
    public void setServerId(String value)
    {
        set(S_ServerId, value);
    }
    
    /**
    * 设置SERVER_ID字段
    *
    */
    public void setServerIdNull()
    {
        set(S_ServerId, null);
    }
    
    /**
    * 取SERVER_ID字段的值
    *
    * @return String
    */
    public String getServerId()
    {
        return DataType.getAsString(get(S_ServerId));
    }
    
    /**
    * 取SERVER_ID字段的初始值
    *
    * @return String
    */
    public String getServerIdInitialValue()
    {
        return DataType.getAsString(getOldObj(S_ServerId));
    }
    
    /**
    * 设置START_TIME字段
    *
    */
    public void initStartTime(Timestamp value)
    {
        // Stores the Timestamp as given; the database insert builds one from the item's start-time
        // millis, which marks the start of the item's interval.
        initProperty(S_StartTime, value);
    }
    
    /**
    * 设置START_TIME字段
    *
    */
    public void setStartTime(Timestamp value)
    {
        set(S_StartTime, value);
    }
    
    /**
    * 设置START_TIME字段
    *
    */
    public void setStartTimeNull()
    {
        set(S_StartTime, null);
    }
    
    /**
    * 取START_TIME字段的值
    *
    * @return Timestamp
    */
    public Timestamp getStartTime()
    {
        try
        {
            // Same Timestamp conversion and unchecked rethrow as getEndTime.
            return DataType.getAsDateTime(get(S_StartTime));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 取START_TIME字段的初始值
    *
    * @return Timestamp
    */
    public Timestamp getStartTimeInitialValue()
    {
        try
        {
            return DataType.getAsDateTime(getOldObj(S_StartTime));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 设置MAX_TIME字段
    *
    */
    public void initMaxTime(long value)
    {
        // MAX_TIME is paired with MIN_TIME; the database insert fills both from the same call
        // container.
        initProperty(S_MaxTime, new Long(value));
    }
    
    /**
    * 设置MAX_TIME字段
    *
    */
    public void setMaxTime(long value)
    {
        set(S_MaxTime, new Long(value));
    }
    
    /**
    * 设置MAX_TIME字段
    *
    */
    public void setMaxTimeNull()
    {
        set(S_MaxTime, null);
    }
    
    /**
    * 取MAX_TIME字段的值
    *
    * @return long
    */
    public long getMaxTime()
    {
        try
        {
            return DataType.getAsLong(get(S_MaxTime));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 取MAX_TIME字段的初始值
    *
    * @return long
    */
    public long getMaxTimeInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj(S_MaxTime));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 设置FAIL_NUM字段
    *
    */
    public void initFailNum(long value)
    {
        // FAIL_NUM receives the container's getFailNum in the database insert.
        initProperty(S_FailNum, new Long(value));
    }
    
    /**
    * 设置FAIL_NUM字段
    *
    */
    public void setFailNum(long value)
    {
        set(S_FailNum, new Long(value));
    }
    
    /**
    * 设置FAIL_NUM字段
    *
    */
    public void setFailNumNull()
    {
        set(S_FailNum, null);
    }
    
    /**
    * 取FAIL_NUM字段的值
    *
    * @return long
    */
    public long getFailNum()
    {
        try
        {
            return DataType.getAsLong(get(S_FailNum));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 取FAIL_NUM字段的初始值
    *
    * @return long
    */
    public long getFailNumInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj(S_FailNum));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 设置ID字段
    *
    */
    public void initId(long value)
    {
        // The database insert takes each ID from the id generator for APPFRAME_STAT, one call per
        // row.
        initProperty(S_Id, new Long(value));
    }
    
    /**
    * 设置ID字段
    *
    */
    public void setId(long value)
    {
        set(S_Id, new Long(value));
    }
    
    /**
    * 设置ID字段
    *
    */
    public void setIdNull()
    {
        set(S_Id, null);
    }
    
    /**
    * 取ID字段的值
    *
    * @return long
    */
    public long getId()
    {
        try
        {
            // Same long conversion and unchecked rethrow as the other numeric getters.
            return DataType.getAsLong(get(S_Id));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 取ID字段的初始值
    *
    * @return long
    */
    public long getIdInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj(S_Id));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 设置NAME_HASH_CODE字段
    *
    */
    public void initNameHashCode(long value)
    {
        // The database insert stores STAT_NAME's String hashCode widened to long, so values stay
        // within int range; for a name "ab" that is 97*31 + 98 = 3105.
        initProperty(S_NameHashCode, new Long(value));
    }
    
    /**
    * 设置NAME_HASH_CODE字段
    *
    */
    public void setNameHashCode(long value)
    {
        set(S_NameHashCode, new Long(value));
    }
    
    /**
    * 设置NAME_HASH_CODE字段
    *
    */
    public void setNameHashCodeNull()
    {
        set(S_NameHashCode, null);
    }
    
    /**
    * 取NAME_HASH_CODE字段的值
    *
    * @return long
    */
    public long getNameHashCode()
    {
        try
        {
            // Same long conversion and unchecked rethrow as the other numeric getters.
            return DataType.getAsLong(get(S_NameHashCode));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 取NAME_HASH_CODE字段的初始值
    *
    * @return long
    */
    public long getNameHashCodeInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj(S_NameHashCode));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 设置PARENT_HASH_CODE字段
    *
    */
    public void initParentHashCode(long value)
    {
        // Holds the parent string's hashCode widened to long, computed the same way as
        // NAME_HASH_CODE.
        initProperty(S_ParentHashCode, new Long(value));
    }
    
    /**
    * 设置PARENT_HASH_CODE字段
    *
    */
    public void setParentHashCode(long value)
    {
        set(S_ParentHashCode, new Long(value));
    }
    
    /**
    * 设置PARENT_HASH_CODE字段
    *
    */
    public void setParentHashCodeNull()
    {
        set(S_ParentHashCode, null);
    }
    
    /**
    * 取PARENT_HASH_CODE字段的值
    *
    * @return long
    */
    public long getParentHashCode()
    {
        try
        {
            // Same long conversion and unchecked rethrow as the other numeric getters.
            return DataType.getAsLong(get(S_ParentHashCode));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
    * 取PARENT_HASH_CODE字段的初始值
    *
    * @return long
    */
    public long getParentHashCodeInitialValue()
    {
        try
        {
            // Reads the value from getOldObj, as every InitialValue getter in this class does.
            return DataType.getAsLong(getOldObj(S_ParentHashCode));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    
}
