/*
 * Holds one row of the recent-function record as a typed wrapper over the generic DataContainer,
 * reading and writing each column through a string key. Each column has an init, a set, a
 * set-to-null, a get and an initial-value getter. The long and Timestamp getters convert the
 * stored object through DataType and rethrow any checked failure as an unchecked one, while the
 * String getters convert with no try block. The business-object type is fixed when the constructor
 * looks it up by m_boName and cannot be replaced afterwards. save writes the container through the
 * framework data store on a connection taken from the current session, then closes that
 * connection.
 */
package com.ai.frame.desktopui.bo;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.frame.desktopui.ivalues.ISysUserRecentFuncValue;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * <p>
 * Title:BO:系统常用功能表
 * </p>
 * <p>
 * Description:用户最近访问常用的菜单功能项
 * </p>
 */
public class SysUserRecentFuncBean extends DataContainer implements
        DataContainerInterface, ISysUserRecentFuncValue
{
    /**
     * Type name handed to the object type factory by both the constructor and getObjectTypeStatic,
     * so the two resolve the same business-object type.
     */
    private static String m_boName = "com.ai.frame.desktopui.bo.SysUserRecentFunc";

    /**
     * Column keys used by every accessor: each method of a property passes its matching constant
     * to the container. The query text in UserVisitControlDAOImpl names the same columns as
     * literal strings, so a column rename touches both places.
     */
    public final static String S_DomainId = "DOMAIN_ID";

    public final static String S_State = "STATE";

    public final static String S_DoneDate = "DONE_DATE";

    public final static String S_Notes = "NOTES";

    public final static String S_OrgId = "ORG_ID";

    public final static String S_StateDate = "STATE_DATE";

    public final static String S_CreateDate = "CREATE_DATE";

    public final static String S_DoneCode = "DONE_CODE";

    public final static String S_UrlAddr = "URL_ADDR";

    public final static String S_ExpireDate = "EXPIRE_DATE";

    public final static String S_MenuName = "MENU_NAME";

    public final static String S_OpId = "OP_ID";

    public final static String S_UserId = "USER_ID";

    public final static String S_ValidDate = "VALID_DATE";

    public final static String S_MenuId = "MENU_ID";

    /**
     * Any AIException raised while resolving m_boName propagates out of the constructor, so no
     * bean is built without its object type.
     */
    public SysUserRecentFuncBean() throws AIException
    {
        super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
    }

    /**
     * Resolves the same type as the constructor, letting callers get the type metadata without
     * creating a bean.
     */
    public static ObjectType getObjectTypeStatic() throws AIException
    {
        return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
    }

    /**
     * Always throws, so the type set by the constructor stays in force for the bean's lifetime,
     * and any attempt to reuse this container for another type fails here.
     */
    public void setObjectType(ObjectType value) throws AIException
    {
        throw new AIException("此种数据容器不能重置业务对象类型");
    }

    /**
     * Goes through initProperty rather than set, a pattern repeated for every column; the
     * primitive is boxed because the container holds objects.
     */
    public void initDomainId(long value)
    {
        initProperty(S_DomainId, new Long(value));
    }

    public void setDomainId(long value)
    {
        set(S_DomainId, new Long(value));
    }

    /**
     * The only way to clear this column, since setDomainId takes a primitive long and cannot carry
     * null.
     */
    public void setDomainIdNull()
    {
        set(S_DomainId, null);
    }

    /**
     * Reads the current value with get and converts it using DataType.getAsLong; a conversion
     * failure surfaces as a RuntimeException wrapping the original, so callers need not declare
     * checked exceptions.
     */
    public long getDomainId()
    {
        try
        {
            return DataType.getAsLong(get(S_DomainId));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same conversion and unchecked rethrow as getDomainId, but it reads getOldObj instead of get.
     */
    public long getDomainIdInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj(S_DomainId));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initState(long value)
    {
        initProperty(S_State, new Long(value));
    }

    public void setState(long value)
    {
        set(S_State, new Long(value));
    }

    public void setStateNull()
    {
        set(S_State, null);
    }

    public long getState()
    {
        try
        {
            return DataType.getAsLong(get(S_State));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public long getStateInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj(S_State));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initDoneDate(Timestamp value)
    {
        initProperty(S_DoneDate, value);
    }

    public void setDoneDate(Timestamp value)
    {
        set(S_DoneDate, value);
    }

    public void setDoneDateNull()
    {
        set(S_DoneDate, null);
    }

    /**
     * Timestamp columns follow the long pattern but convert with DataType.getAsDateTime; a failed
     * conversion is again rethrown as a RuntimeException.
     */
    public Timestamp getDoneDate()
    {
        try
        {
            return DataType.getAsDateTime(get(S_DoneDate));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public Timestamp getDoneDateInitialValue()
    {
        try
        {
            return DataType.getAsDateTime(getOldObj(S_DoneDate));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initNotes(String value)
    {
        initProperty(S_Notes, value);
    }

    public void setNotes(String value)
    {
        set(S_Notes, value);
    }

    public void setNotesNull()
    {
        set(S_Notes, null);
    }

    /**
     * String columns call getAsString directly with no try block, so unlike the long and Timestamp
     * getters nothing here wraps a failure.
     */
    public String getNotes()
    {
        return DataType.getAsString(get(S_Notes));
    }

    public String getNotesInitialValue()
    {
        return DataType.getAsString(getOldObj(S_Notes));
    }

    public void initOrgId(long value)
    {
        initProperty(S_OrgId, new Long(value));
    }

    public void setOrgId(long value)
    {
        set(S_OrgId, new Long(value));
    }

    public void setOrgIdNull()
    {
        set(S_OrgId, null);
    }

    public long getOrgId()
    {
        try
        {
            return DataType.getAsLong(get(S_OrgId));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public long getOrgIdInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj(S_OrgId));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initStateDate(Timestamp value)
    {
        initProperty(S_StateDate, value);
    }

    public void setStateDate(Timestamp value)
    {
        set(S_StateDate, value);
    }

    public void setStateDateNull()
    {
        set(S_StateDate, null);
    }

    /**
     * The DAO overwrites StateDate with the system date on each update, which moves the row to the
     * front when recent entries are read back.
     */
    public Timestamp getStateDate()
    {
        try
        {
            return DataType.getAsDateTime(get(S_StateDate));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public Timestamp getStateDateInitialValue()
    {
        try
        {
            return DataType.getAsDateTime(getOldObj(S_StateDate));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initCreateDate(Timestamp value)
    {
        initProperty(S_CreateDate, value);
    }

    public void setCreateDate(Timestamp value)
    {
        set(S_CreateDate, value);
    }

    public void setCreateDateNull()
    {
        set(S_CreateDate, null);
    }

    public Timestamp getCreateDate()
    {
        try
        {
            return DataType.getAsDateTime(get(S_CreateDate));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public Timestamp getCreateDateInitialValue()
    {
        try
        {
            return DataType.getAsDateTime(getOldObj(S_CreateDate));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initDoneCode(long value)
    {
        initProperty(S_DoneCode, new Long(value));
    }

    public void setDoneCode(long value)
    {
        set(S_DoneCode, new Long(value));
    }

    public void setDoneCodeNull()
    {
        set(S_DoneCode, null);
    }

    public long getDoneCode()
    {
        try
        {
            return DataType.getAsLong(get(S_DoneCode));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public long getDoneCodeInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj(S_DoneCode));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initUrlAddr(String value)
    {
        initProperty(S_UrlAddr, value);
    }

    public void setUrlAddr(String value)
    {
        set(S_UrlAddr, value);
    }

    public void setUrlAddrNull()
    {
        set(S_UrlAddr, null);
    }

    public String getUrlAddr()
    {
        return DataType.getAsString(get(S_UrlAddr));
    }

    public String getUrlAddrInitialValue()
    {
        return DataType.getAsString(getOldObj(S_UrlAddr));
    }

    public void initExpireDate(Timestamp value)
    {
        initProperty(S_ExpireDate, value);
    }

    public void setExpireDate(Timestamp value)
    {
        set(S_ExpireDate, value);
    }

    public void setExpireDateNull()
    {
        set(S_ExpireDate, null);
    }

    public Timestamp getExpireDate()
    {
        try
        {
            return DataType.getAsDateTime(get(S_ExpireDate));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public Timestamp getExpireDateInitialValue()
    {
        try
        {
            return DataType.getAsDateTime(getOldObj(S_ExpireDate));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * The DAO rewrites MenuName and UrlAddr on every update, even when the row already exists, so
     * they follow the latest values passed in.
     */
    public void initMenuName(String value)
    {
        initProperty(S_MenuName, value);
    }

    public void setMenuName(String value)
    {
        set(S_MenuName, value);
    }

    public void setMenuNameNull()
    {
        set(S_MenuName, null);
    }

    public String getMenuName()
    {
        return DataType.getAsString(get(S_MenuName));
    }

    public String getMenuNameInitialValue()
    {
        return DataType.getAsString(getOldObj(S_MenuName));
    }

    public void initOpId(long value)
    {
        initProperty(S_OpId, new Long(value));
    }

    public void setOpId(long value)
    {
        set(S_OpId, new Long(value));
    }

    public void setOpIdNull()
    {
        set(S_OpId, null);
    }

    public long getOpId()
    {
        try
        {
            return DataType.getAsLong(get(S_OpId));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public long getOpIdInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj(S_OpId));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * UserId, together with DomainId and MenuId, forms the key the DAO queries on before it
     * decides whether to update an existing row or create a new one.
     */
    public void initUserId(long value)
    {
        initProperty(S_UserId, new Long(value));
    }

    public void setUserId(long value)
    {
        set(S_UserId, new Long(value));
    }

    public void setUserIdNull()
    {
        set(S_UserId, null);
    }

    public long getUserId()
    {
        try
        {
            return DataType.getAsLong(get(S_UserId));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public long getUserIdInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj(S_UserId));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initValidDate(Timestamp value)
    {
        initProperty(S_ValidDate, value);
    }

    public void setValidDate(Timestamp value)
    {
        set(S_ValidDate, value);
    }

    public void setValidDateNull()
    {
        set(S_ValidDate, null);
    }

    public Timestamp getValidDate()
    {
        try
        {
            return DataType.getAsDateTime(get(S_ValidDate));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public Timestamp getValidDateInitialValue()
    {
        try
        {
            return DataType.getAsDateTime(getOldObj(S_ValidDate));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initMenuId(long value)
    {
        initProperty(S_MenuId, new Long(value));
    }

    public void setMenuId(long value)
    {
        set(S_MenuId, new Long(value));
    }

    public void setMenuIdNull()
    {
        set(S_MenuId, null);
    }

    public long getMenuId()
    {
        try
        {
            return DataType.getAsLong(get(S_MenuId));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public long getMenuIdInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj(S_MenuId));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Persists the bean through the data store on a session connection; the finally block closes
     * that connection whether the save succeeds or throws.
     */
    public void save() throws Exception
    {
        Connection conn = null;
        try
        {
            // The connection comes from the current ServiceManager session, so save must run where
            // such a session is available.
            conn = ServiceManager.getSession().getConnection();
            ServiceManager.getDataStore().save(conn, this);
        }
        catch (Exception e)
        {
            // Rethrows the same exception unchanged; the finally block still closes the connection
            // before it leaves the method.
            throw e;
        }
        finally
        {
            // conn stays null when getConnection itself throws, and this check keeps close from
            // raising a NullPointerException that would hide the first error.
            if (conn != null)
            {
                conn.close();
            }
        }
    }
}
