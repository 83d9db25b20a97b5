/*
 * Supplies grid, form and tree tags with data fetched from a named service through query and count
 * methods called by reflection. The two setters first give the class and method names of a
 * condition-building action. init then reads the service and method names from the tag, calls that
 * action with the request to get a where condition and a parameter map, and merges in the
 * permission condition and its parameters. count, getGridData, getFormData and getTreeData each
 * pass the stored condition and map to the service. When routing is on, they push the request's
 * center info around the call.
 */
package com.ai.appframe2.web.datamodel;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DBFormDataModelInterface;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.DBTreeDataModelInterface;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.privilege.QueryCondition;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.DataContainerList;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.WebClassLoader;
import com.ai.appframe2.web.tag.ConditionAndParameterModel;

import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ActionModelForService implements DBFormDataModelInterface,ConditionAndParameterModel,DBGridDataModelInterface, DBTreeDataModelInterface {
    private static transient Log log = LogFactory.getLog(ActionModelForService.class);
	private String action_className=null;
	private String action_methodName;
    /**
     * Signature of the condition-building action method: a single HttpServletRequest.
     */
    private static Class[] m_ps ={HttpServletRequest.class};
    private String[] boAttrCols =null;
    private String implservice_name =null;
    private String implservice_querymethod=null;
    private String implservice_countmethod=null;
    private String condition;
	private Map paraList;
	/**
	 * Obtained in init from ServiceFactory; the query and count methods are looked up on its
	 * runtime class with getMethod, so they must be public.
	 */
	Object service_obj=null;    
    /**
     * Query method signature: user info, attribute columns, condition, parameter map, start row,
     * end row, a boolean and a String array.
     */
    private static Class[] queryMethodPara = {UserInfoInterface.class, String[].class, String.class, Map.class, int.class, int.class, boolean.class, String[].class};
    private static Class[] countMethodPara = {UserInfoInterface.class, String.class, Map.class, String[].class};
    
	private String centerType = null;
	private String centerValue = null;
	private boolean isRoute = false;

    public void init(ServletRequest request, DBGFInterface gfInterface) throws Exception {
    	
		// start -- 分布式中心相关代码
		centerType = HttpUtil.getParameter(request, "CenterType");
		centerValue = HttpUtil.getParameter(request, "CenterValue");
		// Routing is decided once here and reused by every later fetch; it needs multi-center mode
		// plus both parameters non-blank.
		if (CenterFactory.isMultCenter() && StringUtils.isNotBlank(centerType) && StringUtils.isNotBlank(centerValue)){
			isRoute = true;
		}
		// end -- 分布式中心相关代码
		
		implservice_name = gfInterface.getImplservice_name();
		implservice_querymethod=gfInterface.getImplservice_querymethod();
		implservice_countmethod=gfInterface.getImplservice_countmethod();
        // These checks compare with equals(""), so a name made only of spaces passes them.
        if(implservice_name==null||implservice_name.equals(""))
        	throw new Exception ("服务名称不能为空！对应的TAG标签为：implservice_name");
        if(implservice_querymethod==null||implservice_querymethod.equals(""))
        	throw new Exception ("通过服务获取数据的方法名称不能为空！对应的TAG标签为：implservice_querymethod");
        if(implservice_countmethod==null||implservice_countmethod.equals(""))
        	throw new Exception ("通过服务获取数据记录条数的方法名称不能为空！对应的TAG标签为：implservice_countmethod");
		service_obj = ServiceFactory.getService(implservice_name);

		boAttrCols = gfInterface.getBOAttrCols();
		
		// action_className comes from setParametersName and action_methodName from
		// setConditionName, so both must be set before init. The action is created with its
		// no-argument constructor.
		Class tmpClass = WebClassLoader.loadClass(action_className);
        Object action = tmpClass.newInstance();
       	Method tmpMethod = tmpClass.getMethod(action_methodName, m_ps);
    	// The action must return an ActionModelResult or null. With null, condition and paraList
    	// keep their earlier values, which are null on the first init.
    	ActionModelResult obj = (ActionModelResult)tmpMethod.invoke(action,new Object[]{request});
		if (obj != null) {
	        this.condition=obj.getSql();
	        if (this.condition == null) {
	        	this.condition = "";
	        }
	        this.paraList=obj.getParaList();
		}
		
		//取了权限解析后的SQL和参数
		QueryCondition permission=gfInterface.getQueryCondition();
		if (permission != null) {
			// For a duplicate key, putAll lets the permission's value replace the action's.
			this.condition = Util.unionWhereSql(this.condition, permission.getCondition());
			Map tmpMap = permission.getParameters();
			if (tmpMap != null && tmpMap.size() > 0) {
				if (this.paraList == null) {
					this.paraList = tmpMap;
				} else {
					this.paraList.putAll(tmpMap);
				}
			}	
		}
    }

    public int count() throws Exception {
    	UserInfoInterface userinfo=null;
        // User info and the last argument are passed as null. The method must return an Integer,
        // which is unboxed here.
        Object[]queryCount_para={userinfo, condition, paraList,null};//传入这个参数返回数据
        Method queryMethod = service_obj.getClass().getMethod(implservice_countmethod, countMethodPara);
        
		// start -- 分布式中心相关代码
		if (isRoute) {
			// Pushed before the try and popped in finally, so each push has a matching pop even
			// when the call throws.
			CenterFactory.pushCenterInfo(centerType, centerValue); // 设置老中心
		}
		// end -- 分布式中心相关代码

		try {
			Object o = queryMethod.invoke(service_obj, queryCount_para);
			return ((Integer)o).intValue();
			
		} finally {
			
			// start -- 分布式中心相关代码
			if (isRoute) {
				CenterFactory.popCenterInfo(); // 释放老中心
			}
			// end -- 分布式中心相关代码
		}
    }
    
	public Object getGridData(int startRowIndex, int endRowIndex)throws Exception{
    	UserInfoInterface userinfo=null;
    	// Row bounds are passed as given, and the boolean argument is always true.
    	Object[]queryData_para={userinfo,boAttrCols,condition,paraList,new Integer(startRowIndex),new Integer(endRowIndex),new Boolean(true),null};//传入这个参数返回数据
    	Method queryMethod=service_obj.getClass().getMethod(implservice_querymethod, queryMethodPara);
    	
		// start -- 分布式中心相关代码
		if (isRoute) {
			CenterFactory.pushCenterInfo(centerType, centerValue); // 设置老中心
		}
		// end -- 分布式中心相关代码

		try {
			return queryMethod.invoke(service_obj, queryData_para);
			
		} finally {
			
			// start -- 分布式中心相关代码
			if (isRoute) {
				CenterFactory.popCenterInfo(); // 释放老中心
			}
			// end -- 分布式中心相关代码
		}
    }
    
	public Object getFormData() throws Exception {
    	UserInfoInterface userinfo=null;
    	// Unlike getGridData, both row bounds are -1; otherwise the call matches it.
    	Object[]queryData_para={userinfo,boAttrCols,condition,paraList,new Integer(-1),new Integer(-1),new Boolean(true),null};//传入这个参数返回数据
    	Method queryMethod=service_obj.getClass().getMethod(implservice_querymethod, queryMethodPara);

		// start -- 分布式中心相关代码
		if (isRoute) {
			CenterFactory.pushCenterInfo(centerType, centerValue); // 设置老中心
		}
		// end -- 分布式中心相关代码

		try {
			return queryMethod.invoke(service_obj, queryData_para);
			
		} finally {
			
			// start -- 分布式中心相关代码
			if (isRoute) {
				CenterFactory.popCenterInfo(); // 释放老中心
			}
			// end -- 分布式中心相关代码
		}
    }

    public Object getTreeData() throws Exception {
    	UserInfoInterface userinfo=null;
        // Same arguments as getFormData, so tree and form data come from the same service call.
        Object[]queryData_para={userinfo,boAttrCols,condition,paraList,new Integer(-1),new Integer(-1),new Boolean(true),null};//传入这个参数返回数据
        Method queryMethod=service_obj.getClass().getMethod(implservice_querymethod, queryMethodPara);
        
		// start -- 分布式中心相关代码
		if (isRoute) {
			CenterFactory.pushCenterInfo(centerType, centerValue); // 设置老中心
		}
		// end -- 分布式中心相关代码

		try {
			return queryMethod.invoke(service_obj, queryData_para);
			
		} finally {
			
			// start -- 分布式中心相关代码
			if (isRoute) {
				CenterFactory.popCenterInfo(); // 释放老中心
			}
			// end -- 分布式中心相关代码
		}
    }

    /**
     * Returns no initial IDs.
     */
    public String[] getMultiInitIDData()throws Exception {return new String[]{};}


	/**
	 * Unsupported: this init and getConditionObject throw AIException, and save throws a plain
	 * Exception.
	 */
	public void init(Object conditionObj, DBGFInterface dbGFInterface) throws Exception {
		throw new AIException("没有实现OBDDataModel.init(Object conditionObj,DBGFInterface dbGFInterface)");
	}
	public Object getConditionObject() throws Exception {
		throw new AIException("没有实现OBDDataModel.getConditionObject()");
	}
	public void save(ServletRequest request, ServletResponse response, DataContainerList[] containerList) throws Exception{
		throw new Exception("还没有实现OBDDataModel.save(ServletRequest request,ServletResponse response,DataContainerList[] containerList)");
	}
	
	/**
	 * Sets the name of the action method that init invokes.
	 */
	public void setConditionName(String action_methodName){
        this.action_methodName = action_methodName;
	}
	/**
	 * Sets the name of the action class that init loads.
	 */
	public void setParametersName(String action_className){
		this.action_className=action_className;
	}
}
