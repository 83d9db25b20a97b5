/*
 * Base data model for grid and form tags that meets the grid, form and condition-parameter
 * interfaces with defaults. The request-based init does nothing, while the condition-based init
 * and every data-access and save method throw. A subclass must therefore override each method its
 * tag actually calls. Only getObjectType does real work, mapping a set name to an object type.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DBFormDataModelInterface;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.FieldTypeSetDBFactory;
import com.ai.appframe2.web.DataContainerList;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AbstractDataModel implements DBGridDataModelInterface ,DBFormDataModelInterface , ConditionAndParameterModel {

	private static transient Log log = LogFactory.
		   getLog(AbstractDataModel.class);
	/**
	 * Stored by the setters but not read anywhere in this class.
	 */
	private String conditionName;
	private String parametersName;
	
	/**
	 * Deliberately empty, so a subclass that is not initialised from the request needs no
	 * override.
	 */
	public void init(ServletRequest request, DBGFInterface gfInterface) throws Exception
	{
	}	
	   /**
     * DBGridDataModelInterface接口的方法,初始化DataModel
     * @param conditionObj 条件组件生成的条件查询对象
     * @param dbGFInterface 对应的传进来的GF
     */
	public void init(Object conditionObj, DBGFInterface dbGFInterface) throws Exception{
		throw new AIException("没有实现AbstractDataModel.init(Object conditionObj,DBGFInterface dbGFInterface)");
	}

	public Object getConditionObject() throws Exception{
		throw new AIException("没有实现AbstractDataModel.getConditionObject()");
	}

	public int count() throws Exception{
		throw new AIException("没有实现AbstractDataModel.count()");
	}

	public Object getGridData(int startRowIndex, int endRowIndex) throws Exception{
		throw new AIException("没有实现AbstractDataModel.getGridData(int startRowIndex,int endRowIndex)");
	}	

	public Object getFormData() throws Exception{
		throw new AIException("没有实现AbstractDataModel.getFormData()");	
	}

	public void save(ServletRequest request,ServletResponse response,DataContainerList[] containerList)throws Exception{
		throw new Exception("还没有实现AbstractDataModel.save(ServletRequest request,ServletResponse response,DataContainerList[] containerList)");
	}
	
	/**
	 * Loads the field type set by name through the factory, takes its BO name and returns the
	 * matching ObjectType from the session's factory. Any failure in these lookups propagates to
	 * the caller.
	 */
	public ObjectType getObjectType(String setName) throws Exception{
		FieldTypeSetDB fieldTypeSet = FieldTypeSetDBFactory.getFieldTypeSet(setName,true);
		String sBOName = fieldTypeSet.getBOName();
		return SessionManager.getObjectTypeFactory().getInstance(sBOName);	
	}
	
	public void setConditionName(String conditionName){
		this.conditionName = conditionName;
	}
	public void setParametersName(String parametersName){
		this.parametersName = parametersName;	
	}
}
