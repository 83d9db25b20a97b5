/*
 * Typed accessor bean over a DataContainer tied to one fixed business object type, with two string
 * properties (STAT_NAME, STAT_TYPE) and five long properties. Every property has the same family
 * of calls: init* stores a starting value through initProperty, set* and set*Null change the value
 * through set, get* reads it through get, and get*InitialValue reads through getOldObj. The object
 * type is looked up in the constructor and cannot be replaced, so every instance works on the same
 * property set.
 */
package com.ai.monitor.analyse;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;

public class monitorSelectByTypeBean extends DataContainer implements DataContainerInterface, ImonitorSelectByTypeValue
{
	/**
	 * Key given to the object type factory by both the constructor and getObjectTypeStatic, so
	 * both resolve the same type.
	 */
	private static String m_boName = "com.ai.monitor.analyse.monitorSelectByType";
	//PROPERTIES
	public static final String S_StatName = "STAT_NAME";
	/**
	 * The accessors below write these property keys as literals rather than using the constants,
	 * so a renamed column has to be changed in both places.
	 */
	public static final String S_Successnumber = "SUCCESSNUMBER";
	public static final String S_StatType = "STAT_TYPE";
	public static final String S_NameHashCode = "NAME_HASH_CODE";
	public static final String S_Allnumber = "ALLNUMBER";
	public static final String S_Failnumber = "FAILNUMBER";
	public static final String S_Spendtime = "SPENDTIME";

	public monitorSelectByTypeBean() throws AIException
	{
		super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
	}

	/**
	 * Returns the object type without building a bean; the lookup and any AIException come from
	 * the same factory call the constructor makes.
	 */
	public static ObjectType getObjectTypeStatic() throws AIException{ 
		return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
	}

	/**
	 * 重置业务对象类型
	 */
	@Override
	public void setObjectType(ObjectType value) throws AIException{
		// Always throws, so the type set in the constructor stays for the life of the bean.
		throw new AIException("此种数据容器不能重置业务对象类型");
	}
	//STAT_NAME's operate method
	public void initStatName(String value)
	{
		// Uses initProperty rather than set; the long init* methods below follow the same pattern
		// after boxing the value into a Long.
		initProperty("STAT_NAME", value);
	}
	public void setStatName(String value)
	{
		set("STAT_NAME", value);
	}
	public void setStatNameNull()
	{
		set("STAT_NAME", null);
	}
	public String getStatName()
	{
		return DataType.getAsString(get("STAT_NAME"));
	}
	public String getStatNameInitialValue()
	{
		// Reads through getOldObj instead of get; every *InitialValue getter in this bean uses the
		// same split.
		return DataType.getAsString(getOldObj("STAT_NAME"));
	}

	//SUCCESSNUMBER's operate method
	public void initSuccessnumber(long value)
	{
		// The primitive is boxed before storing, so among these typed methods only set*Null can
		// put null into a long property.
		initProperty("SUCCESSNUMBER", new Long(value));
	}
	public void setSuccessnumber(long value)
	{
		set("SUCCESSNUMBER", new Long(value));
	}
	public void setSuccessnumberNull()
	{
		set("SUCCESSNUMBER", null);
	}

	public long getSuccessnumber()
	{
		try{
		  // Any exception from the conversion, checked or not, is rethrown as a RuntimeException
		  // with the cause kept, so callers need no throws clause; every long getter here wraps
		  // the same way.
		  return DataType.getAsLong(get("SUCCESSNUMBER"));
		  }catch(Exception e){
		   throw new RuntimeException(e);
		  }
	}
	public long getSuccessnumberInitialValue(){
		 try{
			 // Same wrapping as getSuccessnumber, applied to the value read through getOldObj.
			 return DataType.getAsLong(getOldObj("SUCCESSNUMBER"));
		 }catch(Exception e){
		 throw new RuntimeException(e);
		  }
	}

	//STAT_TYPE's operate method
	public void initStatType(String value)
	{
		initProperty("STAT_TYPE", value);
	}
	public void setStatType(String value)
	{
		set("STAT_TYPE", value);
	}
	public void setStatTypeNull()
	{
		set("STAT_TYPE", null);
	}
	public String getStatType()
	{
		return DataType.getAsString(get("STAT_TYPE"));
	}
	public String getStatTypeInitialValue()
	{
		return DataType.getAsString(getOldObj("STAT_TYPE"));
	}

	//NAME_HASH_CODE's operate method
	public void initNameHashCode(long value)
	{
		initProperty("NAME_HASH_CODE", new Long(value));
	}
	public void setNameHashCode(long value)
	{
		set("NAME_HASH_CODE", new Long(value));
	}
	public void setNameHashCodeNull()
	{
		set("NAME_HASH_CODE", null);
	}

	public long getNameHashCode()
	{
		try{
		  // The hash value is stored and read back exactly as given; nothing in this bean computes
		  // it from STAT_NAME.
		  return DataType.getAsLong(get("NAME_HASH_CODE"));
		  }catch(Exception e){
		   throw new RuntimeException(e);
		  }
	}
	public long getNameHashCodeInitialValue(){
		 try{
			 return DataType.getAsLong(getOldObj("NAME_HASH_CODE"));
		 }catch(Exception e){
		 throw new RuntimeException(e);
		  }
	}

	//ALLNUMBER's operate method
	public void initAllnumber(long value)
	{
		initProperty("ALLNUMBER", new Long(value));
	}
	public void setAllnumber(long value)
	{
		set("ALLNUMBER", new Long(value));
	}
	public void setAllnumberNull()
	{
		set("ALLNUMBER", null);
	}

	public long getAllnumber()
	{
		try{
		  return DataType.getAsLong(get("ALLNUMBER"));
		  }catch(Exception e){
		   throw new RuntimeException(e);
		  }
	}
	public long getAllnumberInitialValue(){
		 try{
			 return DataType.getAsLong(getOldObj("ALLNUMBER"));
		 }catch(Exception e){
		 throw new RuntimeException(e);
		  }
	}

	//FAILNUMBER's operate method
	public void initFailnumber(long value)
	{
		initProperty("FAILNUMBER", new Long(value));
	}
	public void setFailnumber(long value)
	{
		set("FAILNUMBER", new Long(value));
	}
	public void setFailnumberNull()
	{
		set("FAILNUMBER", null);
	}

	public long getFailnumber()
	{
		try{
		  return DataType.getAsLong(get("FAILNUMBER"));
		  }catch(Exception e){
		   throw new RuntimeException(e);
		  }
	}
	public long getFailnumberInitialValue(){
		 try{
			 return DataType.getAsLong(getOldObj("FAILNUMBER"));
		 }catch(Exception e){
		 throw new RuntimeException(e);
		  }
	}

	//SPENDTIME's operate method
	public void initSpendtime(long value)
	{
		initProperty("SPENDTIME", new Long(value));
	}
	public void setSpendtime(long value)
	{
		set("SPENDTIME", new Long(value));
	}
	public void setSpendtimeNull()
	{
		set("SPENDTIME", null);
	}

	public long getSpendtime()
	{
		try{
		  // Same conversion and wrapping as the other long getters.
		  return DataType.getAsLong(get("SPENDTIME"));
		  }catch(Exception e){
		   throw new RuntimeException(e);
		  }
	}
	public long getSpendtimeInitialValue(){
		 try{
			 return DataType.getAsLong(getOldObj("SPENDTIME"));
		 }catch(Exception e){
		 throw new RuntimeException(e);
		  }
	}

}
