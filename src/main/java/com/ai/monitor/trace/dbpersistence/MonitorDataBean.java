/*
 * A framework data container for one row of the monitoring table, bound to the business object
 * type named by m_boName. Each column has a name constant plus init, set, set-to-null, get and
 * initial-value accessors, all keyed by that column name in the container. String columns are read
 * through DataType.getAsString and numeric ones through DataType.getAsLong. The object type is
 * fixed once the bean is built, and save writes the bean through the framework DataStore.
 * MonitorDataTreeBean extends it for tree display and is the type the detail query retrieves.
 */
package com.ai.monitor.trace.dbpersistence;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;

import java.sql.Connection;

/**
 * 监控数据
 */
public class MonitorDataBean extends DataContainer implements DataContainerInterface,
		IMonitorDataValue
{
	/**
	 * Looked up in the object type factory by both the constructor and getObjectTypeStatic, so the
	 * two resolve the same type.
	 */
	private static String m_boName = "com.ai.monitor.trace.dbpersistence.MonitorData";

	/**
	 * Column names used as property keys; the accessors below repeat the same literals instead of
	 * using these constants, so renaming a column means changing both places.
	 */
	public static final String S_UserIp = "USER_IP";

	public static final String S_ProcessType = "PROCESS_TYPE";

	public static final String S_Endtime = "ENDTIME";

	public static final String S_Opid = "OPID";

	public static final String S_ServerIp = "SERVER_IP";

	public static final String S_Orgid = "ORGID";

	public static final String S_Starttime = "STARTTIME";

	public static final String S_Logpk = "LOGPK";

	public static final String S_StatementString = "STATEMENT_STRING";

	public static final String S_Uiid = "UIID";

	public static final String S_Exectime = "EXECTIME";

	public static final String S_StatementPara = "STATEMENT_PARA";

	/**
	 * Binds the container to the object type at construction; an AIException from the factory
	 * lookup propagates to whoever creates the bean.
	 */
	public MonitorDataBean() throws AIException
	{
		super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
	}

	/**
	 * Gives the object type without creating a bean, as the detail query needs when it passes the
	 * type to DataStore.retrieve.
	 */
	public static ObjectType getObjectTypeStatic() throws AIException
	{
		return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
	}

	/**
	 * Always throws, so the object type chosen in the constructor can never be replaced
	 * afterwards.
	 */
	public void setObjectType(ObjectType value) throws AIException
	{
		throw new AIException("此种数据容器不能重置业务对象类型");
	}

	/**
	 * Init methods go through initProperty while set methods go through set; the InitialValue
	 * getters read getOldObj and the plain getters read get, so the two pairs can differ on the
	 * same column.
	 */
	public void initUserIp(String value)
	{
		this.initProperty("USER_IP", value);
	}

	public void setUserIp(String value)
	{
		set("USER_IP", value);
	}

	/**
	 * The null methods pass null to set, the same path as an ordinary value.
	 */
	public void setUserIpNull()
	{
		set("USER_IP", null);
	}

	public String getUserIp()
	{
		return DataType.getAsString(get("USER_IP"));
	}

	public String getUserIpInitialValue()
	{
		return DataType.getAsString(getOldObj("USER_IP"));
	}

	public void initProcessType(String value)
	{
		this.initProperty("PROCESS_TYPE", value);
	}

	public void setProcessType(String value)
	{
		set("PROCESS_TYPE", value);
	}

	public void setProcessTypeNull()
	{
		set("PROCESS_TYPE", null);
	}

	public String getProcessType()
	{
		return DataType.getAsString(get("PROCESS_TYPE"));
	}

	public String getProcessTypeInitialValue()
	{
		return DataType.getAsString(getOldObj("PROCESS_TYPE"));
	}

	public void initEndtime(String value)
	{
		this.initProperty("ENDTIME", value);
	}

	public void setEndtime(String value)
	{
		set("ENDTIME", value);
	}

	public void setEndtimeNull()
	{
		set("ENDTIME", null);
	}

	public String getEndtime()
	{
		return DataType.getAsString(get("ENDTIME"));
	}

	public String getEndtimeInitialValue()
	{
		return DataType.getAsString(getOldObj("ENDTIME"));
	}

	/**
	 * Numeric columns are boxed into Long before being stored in the container.
	 */
	public void initOpid(long value)
	{
		this.initProperty("OPID", new Long(value));
	}

	public void setOpid(long value)
	{
		set("OPID", new Long(value));
	}

	public void setOpidNull()
	{
		set("OPID", null);
	}

	/**
	 * Any exception from the long conversion is wrapped in an unchecked RuntimeException, so
	 * callers need no throws clause; every long getter and initial-value getter here follows the
	 * same pattern.
	 */
	public long getOpid()
	{
		try
		{
			return DataType.getAsLong(get("OPID"));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public long getOpidInitialValue()
	{
		try
		{
			return DataType.getAsLong(getOldObj("OPID"));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public void initServerIp(String value)
	{
		this.initProperty("SERVER_IP", value);
	}

	public void setServerIp(String value)
	{
		set("SERVER_IP", value);
	}

	public void setServerIpNull()
	{
		set("SERVER_IP", null);
	}

	public String getServerIp()
	{
		return DataType.getAsString(get("SERVER_IP"));
	}

	public String getServerIpInitialValue()
	{
		return DataType.getAsString(getOldObj("SERVER_IP"));
	}

	public void initOrgid(long value)
	{
		this.initProperty("ORGID", new Long(value));
	}

	public void setOrgid(long value)
	{
		set("ORGID", new Long(value));
	}

	public void setOrgidNull()
	{
		set("ORGID", null);
	}

	public long getOrgid()
	{
		try
		{
			return DataType.getAsLong(get("ORGID"));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public long getOrgidInitialValue()
	{
		try
		{
			return DataType.getAsLong(getOldObj("ORGID"));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public void initStarttime(String value)
	{
		this.initProperty("STARTTIME", value);
	}

	public void setStarttime(String value)
	{
		set("STARTTIME", value);
	}

	public void setStarttimeNull()
	{
		set("STARTTIME", null);
	}

	public String getStarttime()
	{
		return DataType.getAsString(get("STARTTIME"));
	}

	public String getStarttimeInitialValue()
	{
		return DataType.getAsString(getOldObj("STARTTIME"));
	}

	public void initLogpk(String value)
	{
		this.initProperty("LOGPK", value);
	}

	public void setLogpk(String value)
	{
		set("LOGPK", value);
	}

	public void setLogpkNull()
	{
		set("LOGPK", null);
	}

	public String getLogpk()
	{
		return DataType.getAsString(get("LOGPK"));
	}

	public String getLogpkInitialValue()
	{
		return DataType.getAsString(getOldObj("LOGPK"));
	}

	public void initStatementString(String value)
	{
		this.initProperty("STATEMENT_STRING", value);
	}

	public void setStatementString(String value)
	{
		set("STATEMENT_STRING", value);
	}

	public void setStatementStringNull()
	{
		set("STATEMENT_STRING", null);
	}

	public String getStatementString()
	{
		return DataType.getAsString(get("STATEMENT_STRING"));
	}

	public String getStatementStringInitialValue()
	{
		return DataType.getAsString(getOldObj("STATEMENT_STRING"));
	}

	public void initUiid(String value)
	{
		this.initProperty("UIID", value);
	}

	public void setUiid(String value)
	{
		set("UIID", value);
	}

	public void setUiidNull()
	{
		set("UIID", null);
	}

	public String getUiid()
	{
		return DataType.getAsString(get("UIID"));
	}

	public String getUiidInitialValue()
	{
		return DataType.getAsString(getOldObj("UIID"));
	}

	public void initExectime(String value)
	{
		this.initProperty("EXECTIME", value);
	}

	public void setExectime(String value)
	{
		set("EXECTIME", value);
	}

	public void setExectimeNull()
	{
		set("EXECTIME", null);
	}

	public String getExectime()
	{
		return DataType.getAsString(get("EXECTIME"));
	}

	public String getExectimeInitialValue()
	{
		return DataType.getAsString(getOldObj("EXECTIME"));
	}

	public void initStatementPara(String value)
	{
		this.initProperty("STATEMENT_PARA", value);
	}

	public void setStatementPara(String value)
	{
		set("STATEMENT_PARA", value);
	}

	public void setStatementParaNull()
	{
		set("STATEMENT_PARA", null);
	}

	public String getStatementPara()
	{
		return DataType.getAsString(get("STATEMENT_PARA"));
	}

	public String getStatementParaInitialValue()
	{
		return DataType.getAsString(getOldObj("STATEMENT_PARA"));
	}

	/**
	 * CALLID, ID and PARENT_CALLID are declared after the other columns but use the same accessor
	 * scheme.
	 */
	public static final String S_Callid = "CALLID";

	public void initCallid(long value)
	{
		this.initProperty("CALLID", new Long(value));
	}

	public void setCallid(long value)
	{
		set("CALLID", new Long(value));
	}

	public void setCallidNull()
	{
		set("CALLID", null);
	}

	public long getCallid()
	{
		try
		{
			return DataType.getAsLong(get("CALLID"));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public long getCallidInitialValue()
	{
		try
		{
			return DataType.getAsLong(getOldObj("CALLID"));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static final String S_Id = "ID";

	public void initId(long value)
	{
		this.initProperty("ID", new Long(value));
	}

	public void setId(long value)
	{
		set("ID", new Long(value));
	}

	public void setIdNull()
	{
		set("ID", null);
	}

	/**
	 * MonitorDataTreeBean overrides this to return the call id, so on tree beans the ID column's
	 * value is read through get or getIdInitialValue instead.
	 */
	public long getId()
	{
		try
		{
			return DataType.getAsLong(get("ID"));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public long getIdInitialValue()
	{
		try
		{
			return DataType.getAsLong(getOldObj("ID"));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static final String S_ParentCallid = "PARENT_CALLID";

	public void initParentCallid(long value)
	{
		this.initProperty("PARENT_CALLID", new Long(value));
	}

	public void setParentCallid(long value)
	{
		set("PARENT_CALLID", new Long(value));
	}

	public void setParentCallidNull()
	{
		set("PARENT_CALLID", null);
	}

	public long getParentCallid()
	{
		try
		{
			return DataType.getAsLong(get("PARENT_CALLID"));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public long getParentCallidInitialValue()
	{
		try
		{
			return DataType.getAsLong(getOldObj("PARENT_CALLID"));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Uses the session's default connection, not the named MONITOR connection used by the batch
	 * writer and the detail query. The connection is closed in finally whether or not the save
	 * succeeds, and any exception is rethrown unchanged.
	 */
	public void save() throws Exception
	{
		Connection conn = null;

		try
		{
			conn = ServiceManager.getSession().getConnection();

			ServiceManager.getDataStore().save(conn, this);//保存监控数据
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (conn != null)
			{
				conn.close();
			}
		}
	}
}
