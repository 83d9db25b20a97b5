/*
 * Holds one row of the business object type named by m_boName in a DataContainer. Each column has
 * a name constant and typed accessors: init stores through initProperty, set and setNull store
 * through set, get reads the current value, and getInitialValue reads through getOldObj. Long and
 * Timestamp getters convert through DataType and rethrow any failure as RuntimeException, while
 * String getters convert with no try block. The object type is fixed in the constructor, and save
 * writes the row through the framework data store on a connection taken from the current session.
 */
package com.ai.frame.desktopui.bo;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.frame.desktopui.ivalues.ISysUserDesktopValue;

import java.sql.Connection;
import java.sql.Timestamp;

public class SysUserDesktopBean extends DataContainer implements DataContainerInterface,ISysUserDesktopValue
{
	/**
	 * The constructor and getObjectTypeStatic both look up this key in the object type factory, so
	 * both get the same type.
	 */
	private static String m_boName = "com.ai.frame.desktopui.bo.SysUserDesktop";

	public SysUserDesktopBean() throws AIException
	{
			super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
	}

	/**
	 * Gives the object type without building a bean, for callers that need only its metadata.
	 */
	public static ObjectType getObjectTypeStatic() throws AIException
	{
		return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
	}


	public void setObjectType(ObjectType value) throws AIException
	{
		// Always throws, so the type chosen in the constructor cannot change and the column
		// constants below keep matching it.
		throw new AIException("此种数据容器不能重置业务对象类型");
	}

		/**
		 * Every State accessor passes this string to the container, so changing it changes the
		 * column used by all five methods.
		 */
		public static final String S_State = "STATE";
		public void initState(long value)
		{
			// The primitive is boxed into a Long, because the container stores objects.
			initProperty(S_State,new Long(value));
		}
		public void setState(long value)
		{
			set(S_State,new Long(value));
		}
		/**
		 * The only way to store null here, since the long setter cannot express an empty value.
		 */
		public void setStateNull()
		{
			set(S_State,null);
		}

		public long getState()
		{
			try{
			// Any exception from the conversion is wrapped as RuntimeException, so callers need no
			// checked handling.
			return DataType.getAsLong(get(S_State));
			}catch(Exception e){throw new RuntimeException(e);}
		}
		public long getStateInitialValue()
	  {
	   		try{
		 // Same conversion as getState, but reads getOldObj instead of get.
		 return DataType.getAsLong(getOldObj(S_State));
			}catch(Exception e){throw new RuntimeException(e);}
	  }
		/**
		 * Follows the State pattern: boxed on write, converted by getAsLong on read.
		 */
		public static final String S_DomainId = "DOMAIN_ID";
		public void initDomainId(long value)
		{
			initProperty(S_DomainId,new Long(value));
		}
		public void setDomainId(long value)
		{
			set(S_DomainId,new Long(value));
		}
		public void setDomainIdNull()
		{
			set(S_DomainId,null);
		}

		public long getDomainId()
		{
			try{
			return DataType.getAsLong(get(S_DomainId));
			}catch(Exception e){throw new RuntimeException(e);}
		}
		public long getDomainIdInitialValue()
	  {
	   		try{
		 return DataType.getAsLong(getOldObj(S_DomainId));
			}catch(Exception e){throw new RuntimeException(e);}
	  }
		/**
		 * Timestamp columns are stored as given, with no boxing, and read back through
		 * getAsDateTime.
		 */
		public static final String S_DoneDate = "DONE_DATE";
		public void initDoneDate(Timestamp value)
		{
			initProperty(S_DoneDate,value);
		}
		public void setDoneDate(Timestamp value)
		{
			set(S_DoneDate,value);
		}
		public void setDoneDateNull()
		{
			set(S_DoneDate,null);
		}

		public Timestamp getDoneDate()
		{
			try{
			return DataType.getAsDateTime(get(S_DoneDate));
			}catch(Exception e){throw new RuntimeException(e);}
		}
		public Timestamp getDoneDateInitialValue()
	  {
	   		try{
		 // Reads the old object, converted the same way as getDoneDate.
		 return DataType.getAsDateTime(getOldObj(S_DoneDate));
			}catch(Exception e){throw new RuntimeException(e);}
	  }
		/**
		 * Long column with the same five accessors as State.
		 */
		public static final String S_FuncId = "FUNC_ID";
		public void initFuncId(long value)
		{
			initProperty(S_FuncId,new Long(value));
		}
		public void setFuncId(long value)
		{
			set(S_FuncId,new Long(value));
		}
		public void setFuncIdNull()
		{
			set(S_FuncId,null);
		}

		public long getFuncId()
		{
			try{
			return DataType.getAsLong(get(S_FuncId));
			}catch(Exception e){throw new RuntimeException(e);}
		}
		public long getFuncIdInitialValue()
	  {
	   		try{
		 return DataType.getAsLong(getOldObj(S_FuncId));
			}catch(Exception e){throw new RuntimeException(e);}
	  }
		public static final String S_OrgId = "ORG_ID";
		public void initOrgId(long value)
		{
			initProperty(S_OrgId,new Long(value));
		}
		public void setOrgId(long value)
		{
			set(S_OrgId,new Long(value));
		}
		public void setOrgIdNull()
		{
			set(S_OrgId,null);
		}

		public long getOrgId()
		{
			try{
			return DataType.getAsLong(get(S_OrgId));
			}catch(Exception e){throw new RuntimeException(e);}
		}
		public long getOrgIdInitialValue()
	  {
	   		try{
		 return DataType.getAsLong(getOldObj(S_OrgId));
			}catch(Exception e){throw new RuntimeException(e);}
	  }
		/**
		 * Timestamp column, handled exactly like DoneDate.
		 */
		public static final String S_CreateDate = "CREATE_DATE";
		public void initCreateDate(Timestamp value)
		{
			initProperty(S_CreateDate,value);
		}
		public void setCreateDate(Timestamp value)
		{
			set(S_CreateDate,value);
		}
		public void setCreateDateNull()
		{
			set(S_CreateDate,null);
		}

		public Timestamp getCreateDate()
		{
			try{
			return DataType.getAsDateTime(get(S_CreateDate));
			}catch(Exception e){throw new RuntimeException(e);}
		}
		public Timestamp getCreateDateInitialValue()
	  {
	   		try{
		 return DataType.getAsDateTime(getOldObj(S_CreateDate));
			}catch(Exception e){throw new RuntimeException(e);}
	  }
		public static final String S_DoneCode = "DONE_CODE";
		public void initDoneCode(long value)
		{
			initProperty(S_DoneCode,new Long(value));
		}
		public void setDoneCode(long value)
		{
			set(S_DoneCode,new Long(value));
		}
		public void setDoneCodeNull()
		{
			set(S_DoneCode,null);
		}

		public long getDoneCode()
		{
			try{
			return DataType.getAsLong(get(S_DoneCode));
			}catch(Exception e){throw new RuntimeException(e);}
		}
		public long getDoneCodeInitialValue()
	  {
	   		try{
		 return DataType.getAsLong(getOldObj(S_DoneCode));
			}catch(Exception e){throw new RuntimeException(e);}
	  }
		/**
		 * For example, setPosX(120) stores Long 120, and getPosX then returns 120 through
		 * getAsLong.
		 */
		public static final String S_PosX = "POS_X";
		public void initPosX(long value)
		{
			initProperty(S_PosX,new Long(value));
		}
		public void setPosX(long value)
		{
			set(S_PosX,new Long(value));
		}
		public void setPosXNull()
		{
			set(S_PosX,null);
		}

		public long getPosX()
		{
			try{
			return DataType.getAsLong(get(S_PosX));
			}catch(Exception e){throw new RuntimeException(e);}
		}
		public long getPosXInitialValue()
	  {
	   		try{
		 return DataType.getAsLong(getOldObj(S_PosX));
			}catch(Exception e){throw new RuntimeException(e);}
	  }
		/**
		 * String columns are stored as given. Their getters have no try block because getAsString
		 * declares no checked exception.
		 */
		public static final String S_GotoUrl = "GOTO_URL";
		public void initGotoUrl(String value)
		{
			initProperty(S_GotoUrl,value);
		}
		public void setGotoUrl(String value)
		{
			set(S_GotoUrl,value);
		}
		public void setGotoUrlNull()
		{
			set(S_GotoUrl,null);
		}

		public String getGotoUrl()
		{
			return DataType.getAsString(get(S_GotoUrl));
		}
		public String getGotoUrlInitialValue()
	  {
			// Unlike the long and date getters, nothing here wraps exceptions.
			return DataType.getAsString(getOldObj(S_GotoUrl));
	  }
		public static final String S_DeskPictId = "DESK_PICT_ID";
		public void initDeskPictId(long value)
		{
			initProperty(S_DeskPictId,new Long(value));
		}
		public void setDeskPictId(long value)
		{
			set(S_DeskPictId,new Long(value));
		}
		public void setDeskPictIdNull()
		{
			set(S_DeskPictId,null);
		}

		public long getDeskPictId()
		{
			try{
			return DataType.getAsLong(get(S_DeskPictId));
			}catch(Exception e){throw new RuntimeException(e);}
		}
		public long getDeskPictIdInitialValue()
	  {
	   		try{
		 return DataType.getAsLong(getOldObj(S_DeskPictId));
			}catch(Exception e){throw new RuntimeException(e);}
	  }
		/**
		 * Paired with VALID_DATE, though this class does not check their order.
		 */
		public static final String S_ExpireDate = "EXPIRE_DATE";
		public void initExpireDate(Timestamp value)
		{
			initProperty(S_ExpireDate,value);
		}
		public void setExpireDate(Timestamp value)
		{
			set(S_ExpireDate,value);
		}
		public void setExpireDateNull()
		{
			set(S_ExpireDate,null);
		}

		public Timestamp getExpireDate()
		{
			try{
			return DataType.getAsDateTime(get(S_ExpireDate));
			}catch(Exception e){throw new RuntimeException(e);}
		}
		public Timestamp getExpireDateInitialValue()
	  {
	   		try{
		 return DataType.getAsDateTime(getOldObj(S_ExpireDate));
			}catch(Exception e){throw new RuntimeException(e);}
	  }
		public static final String S_OpId = "OP_ID";
		public void initOpId(long value)
		{
			initProperty(S_OpId,new Long(value));
		}
		public void setOpId(long value)
		{
			set(S_OpId,new Long(value));
		}
		public void setOpIdNull()
		{
			set(S_OpId,null);
		}

		public long getOpId()
		{
			try{
			return DataType.getAsLong(get(S_OpId));
			}catch(Exception e){throw new RuntimeException(e);}
		}
		public long getOpIdInitialValue()
	  {
	   		try{
		 return DataType.getAsLong(getOldObj(S_OpId));
			}catch(Exception e){throw new RuntimeException(e);}
	  }
		/**
		 * Second coordinate, paired with POS_X and stored the same way.
		 */
		public static final String S_PosY = "POS_Y";
		public void initPosY(long value)
		{
			initProperty(S_PosY,new Long(value));
		}
		public void setPosY(long value)
		{
			set(S_PosY,new Long(value));
		}
		public void setPosYNull()
		{
			set(S_PosY,null);
		}

		public long getPosY()
		{
			try{
			return DataType.getAsLong(get(S_PosY));
			}catch(Exception e){throw new RuntimeException(e);}
		}
		public long getPosYInitialValue()
	  {
	   		try{
		 return DataType.getAsLong(getOldObj(S_PosY));
			}catch(Exception e){throw new RuntimeException(e);}
	  }
		/**
		 * Another String column, with no conversion beyond getAsString.
		 */
		public static final String S_DispText = "DISP_TEXT";
		public void initDispText(String value)
		{
			initProperty(S_DispText,value);
		}
		public void setDispText(String value)
		{
			set(S_DispText,value);
		}
		public void setDispTextNull()
		{
			set(S_DispText,null);
		}

		public String getDispText()
		{
			return DataType.getAsString(get(S_DispText));
		}
		public String getDispTextInitialValue()
	  {
			return DataType.getAsString(getOldObj(S_DispText));
	  }
		public static final String S_PictUrl = "PICT_URL";
		public void initPictUrl(String value)
		{
			initProperty(S_PictUrl,value);
		}
		public void setPictUrl(String value)
		{
			set(S_PictUrl,value);
		}
		public void setPictUrlNull()
		{
			set(S_PictUrl,null);
		}

		public String getPictUrl()
		{
			return DataType.getAsString(get(S_PictUrl));
		}
		public String getPictUrlInitialValue()
	  {
			return DataType.getAsString(getOldObj(S_PictUrl));
	  }
		/**
		 * Long column, boxed on write like the other identifiers.
		 */
		public static final String S_UserId = "USER_ID";
		public void initUserId(long value)
		{
			initProperty(S_UserId,new Long(value));
		}
		public void setUserId(long value)
		{
			set(S_UserId,new Long(value));
		}
		public void setUserIdNull()
		{
			set(S_UserId,null);
		}

		public long getUserId()
		{
			try{
			return DataType.getAsLong(get(S_UserId));
			}catch(Exception e){throw new RuntimeException(e);}
		}
		public long getUserIdInitialValue()
	  {
	   		try{
		 return DataType.getAsLong(getOldObj(S_UserId));
			}catch(Exception e){throw new RuntimeException(e);}
	  }
		/**
		 * Timestamp column, read back through getAsDateTime like EXPIRE_DATE.
		 */
		public static final String S_ValidDate = "VALID_DATE";
		public void initValidDate(Timestamp value)
		{
			initProperty(S_ValidDate,value);
		}
		public void setValidDate(Timestamp value)
		{
			set(S_ValidDate,value);
		}
		public void setValidDateNull()
		{
			set(S_ValidDate,null);
		}

		public Timestamp getValidDate()
		{
			try{
			return DataType.getAsDateTime(get(S_ValidDate));
			}catch(Exception e){throw new RuntimeException(e);}
		}
		public Timestamp getValidDateInitialValue()
	  {
	   		try{
		 return DataType.getAsDateTime(getOldObj(S_ValidDate));
			}catch(Exception e){throw new RuntimeException(e);}
	  }
	public void save() throws Exception
	{
		Connection conn = null;
		// If getConnection throws, conn stays null and the finally block closes nothing.
		try{
			conn = ServiceManager.getSession().getConnection();
			ServiceManager.getDataStore().save(conn,this);
		}catch(Exception e){
			// The exception is rethrown unchanged, after the finally block has run.
			throw e;
		}finally{
			if(conn != null){
				// The connection is closed whether the save succeeds or throws.
				conn.close();
			}
		}
	}

}
