/*
 * Data model that fills grid, form and tree tags from an action class. init loads the class named
 * by the parameters name through WebClassLoader and instantiates it. It then sets up multi-center
 * info from the request and calls the method named by the condition name, keeping the rows that
 * method returns. count and getGridData read those rows, while getFormData and getTreeData hand
 * them out once and reset them. The condition-object init, getConditionObject and save throw.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DBFormDataModelInterface;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.DBTreeDataModelInterface;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataStructInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.FieldTypeSetDBFactory;
import com.ai.appframe2.web.DataContainerList;
import com.ai.appframe2.web.WebClassLoader;

import java.lang.reflect.Method;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ActionDataModel implements
		DBGridDataModelInterface, DBFormDataModelInterface,DBTreeDataModelInterface,ConditionAndParameterModel{
	private static transient Log log = LogFactory.getLog(ActionDataModel.class);
	private String m_uiId;
	private String m_action;
	/**
	 * Parameter types for the reflective lookup: the action method must take exactly one
	 * HttpServletRequest.
	 */
	private static Class m_ps[]={HttpServletRequest.class};
	/**
	 * Rows returned by the action method; empty until init runs and after a form or tree read.
	 */
	DataStructInterface[] m_dcs;
	
	public void init(ServletRequest request, DBGFInterface gfInterface) throws Exception
	{
		gfInterface.getSetname();
		//采用WebClassLoader加载Action.而不用Class.
		Class tmpClass=WebClassLoader.loadClass(this.m_action);
		// The action class needs a public no-argument constructor, and a new instance is made on
		// every init.
		Object action=tmpClass.newInstance();
		
	    //进行CenterType CenterValue 处理
		if(CenterFactory.isMultCenter())
		{
			//每个线程必须先清空一下
			CenterFactory.setCenterInfoEmpty();
            // Request parameters take priority. Attributes are used only when either parameter is
            // blank and both attributes are present, and they must be Strings for the casts to
            // succeed.
            String centerType = request.getParameter("CenterType");
            String centerValue = request.getParameter("CenterValue");
            //请求参数中没有时,从request属性中获取
            if ((StringUtils.isBlank(centerType) || StringUtils.isBlank(centerValue)) 
                     && (request.getAttribute("CenterType") != null
                             && request.getAttribute("CenterValue") != null)) {
                centerType = (String) request.getAttribute("CenterType");
                centerValue = (String) request.getAttribute("CenterValue");   
            }            
            
			// Center info is pushed only when both values are non-blank; otherwise it stays empty
			// after the clear above.
			if(StringUtils.isNotBlank(centerType) && StringUtils.isNotBlank(centerValue))
			{
				CenterFactory.pushCenterInfo(centerType, centerValue);
			}

		}
		
		// The method's result must be a DataStructInterface array or null. Null becomes an empty
		// array, so count then returns 0.
		Method tmpMethod=tmpClass.getMethod(m_uiId,m_ps);
		Object obj=tmpMethod.invoke(action,request);
		if(obj!=null)
			m_dcs=(DataStructInterface [])obj;
		else
			m_dcs=new DataContainerInterface[0];
	}
	public int count() throws Exception
	{
		return m_dcs.length;
	}
	public Object getGridData(int startRowIndex, int endRowIndex) throws Exception
	{
		DataStructInterface[] result;
		// Row indices are 1-based and inclusive, and -1 means unbounded on that side.
		if (startRowIndex == -1 && endRowIndex == -1) { 
			result=m_dcs;
		} 
		else if (startRowIndex == -1) {
			// For example, with 5 rows, start -1 and end 3 copy rows 1 to 3; an end of 9 is cut
			// down to 5.
			if(endRowIndex>m_dcs.length)
				endRowIndex=m_dcs.length;
			result=new DataContainerInterface[endRowIndex];
			System.arraycopy(m_dcs,0,result,0,endRowIndex);
		} 
		else if (endRowIndex == -1) {
			// For example, with 5 rows and start 2, this copies 5-2+1 = 4 rows starting at array
			// index 1.
			result=new DataContainerInterface[m_dcs.length-startRowIndex+1];
			System.arraycopy(m_dcs,startRowIndex-1,result,0,m_dcs.length-startRowIndex+1);
		}
		else {
			if(endRowIndex>m_dcs.length)
				endRowIndex=m_dcs.length;
			if(startRowIndex<0)
				startRowIndex=0;
			// For example, with 5 rows, start 2 and end 4 give 4-2+1 = 3 rows, taken from array
			// indices 1 to 3.
			result=new DataContainerInterface[endRowIndex-startRowIndex+1];
			System.arraycopy(m_dcs,startRowIndex-1,result,0,endRowIndex-startRowIndex+1);
		}
		return result;
	}
    
	public Object getFormData() throws Exception
	{
		// The rows are handed out once: a second call without a new init returns an empty array.
		Object tmpDcs=m_dcs;
		//取出后清空
		m_dcs=new DataContainerInterface[0];
		return tmpDcs;
	}
    
    public Object getTreeData() throws Exception
    {
        // Same one-time hand-out as getFormData, so a form read and a tree read of one init cannot
        // both see the rows.
        Object tmpDcs=m_dcs;
        //取出后清空
        m_dcs=new DataContainerInterface[0];
        return tmpDcs;
    }    
    
    public String[] getMultiInitIDData() throws Exception
    {
        String[] obj=new String[0];
        return obj;
    }    
	/**
	 * DBGridDataModelInterface接口的方法,初始化DataModel
	 * @param conditionObj 条件组件生成的条件查询对象
	 * @param dbGFInterface 对应的传进来的GF
	 */
	public void init(Object conditionObj, DBGFInterface dbGFInterface) throws Exception
	{
		throw new AIException(
				"没有实现OBDDataModel.init(Object conditionObj,DBGFInterface dbGFInterface)");
	}

	public Object getConditionObject() throws Exception
	{
		throw new AIException("没有实现OBDDataModel.getConditionObject()");
	}


	public void save(ServletRequest request, ServletResponse response,
			DataContainerList[] containerList) throws Exception {
		throw new Exception(
				"还没有实现OBDDataModel.save(ServletRequest request,ServletResponse response,DataContainerList[] containerList)");
	}

	private ObjectType getObjectType(String setName) throws Exception
	{
		FieldTypeSetDB fieldTypeSet = FieldTypeSetDBFactory.getFieldTypeSet(
				setName, true);
		String sBOName = fieldTypeSet.getBOName();
		return SessionManager.getObjectTypeFactory().getInstance(sBOName);
	}
	
	/**
	 * The condition name holds the action method id and the parameters name holds the action class
	 * name. Both must be set before init.
	 */
	public void setConditionName(String uiId) {
		this.m_uiId = uiId;
	}
	public void setParametersName(String action) {
		this.m_action = action;
	}
}
