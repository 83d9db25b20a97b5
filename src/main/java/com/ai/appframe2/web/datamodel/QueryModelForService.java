/*
 * Adapts a named query service into grid, form and tree data models by calling its query and count
 * methods through reflection. init must run first: it reads the service and method names from the
 * tag definition and resolves the service object. It also builds the shared condition string and
 * parameter map from request attributes, any custom grid query and the user's permission
 * condition. count and getGridData pick a method signature by whether the service name ends in
 * "SRV", and wrap the call in a push and pop of center routing info when init found both center
 * values. getFormData and getTreeData reuse getGridData.
 */
package com.ai.appframe2.web.datamodel;

import com.ai.appframe2.common.DBFormDataModelInterface;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.DBGridInterface;
import com.ai.appframe2.common.DBTreeDataModelInterface;
import com.ai.appframe2.common.DefineQryInterface;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.privilege.QueryCondition;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.tag.ConditionAndParameterModel;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryModelForService implements DBFormDataModelInterface,
		ConditionAndParameterModel, DBGridDataModelInterface,
		DBTreeDataModelInterface {

	private static transient Log log = LogFactory.getLog(QueryModelForService.class);
	
	private String centerType = null;
	private String centerValue = null;
	/**
	 * Set only by init, in multi-center mode, when both CenterType and CenterValue request
	 * parameters are non-blank; it gates the push and pop around each reflective call.
	 */
	private boolean isRoute = false;
	
	/**
     * 初始化查询服务数据模型，参数说明：
     * 包含了所有DataModel必须的内容;
     * 从gfInterface取得：
     * 			Implservice_Name(查询服务的名称)
     * 			Implservice_Method(查询服务中查询方法的名称)
     *          BOAttrCols   要显示属性（字段）的列表
     */   
    public void init(ServletRequest request, DBGFInterface gfInterface) throws Exception {
    	if (CenterFactory.isMultCenter()) {
    		this.centerType = HttpUtil.getParameter(request, "CenterType");
    		this.centerValue = HttpUtil.getParameter(request, "CenterValue");
    		if (StringUtils.isNotBlank(this.centerType) && StringUtils.isNotBlank(this.centerValue)) {
    			this.isRoute = true;
    		}
    	}
        implservice_name = gfInterface.getImplservice_name();
        implservice_querymethod = gfInterface.getImplservice_querymethod();
        implservice_countmethod = gfInterface.getImplservice_countmethod();
        // The name and the query method are required, but the count method is optional, and count
        // returns 0 when it is missing.
        if (implservice_name == null || implservice_name.equals("")) {
            throw new Exception("服务名称不能为空！对应的TAG标签为：implservice_name");
        }
        if (implservice_querymethod == null || implservice_querymethod.equals("")) {
            throw new Exception("通过服务获取数据的方法名称不能为空！对应的TAG标签为：implservice_querymethod");
        }
        // The service object is resolved once here and reused by every later reflective call on
        // this instance.
        service_obj = ServiceFactory.getService(implservice_name);
        boAttrCols = gfInterface.getBOAttrCols();
        
        // parametersName and conditionName come from the setters, so those must be called before
        // init or both lookups are skipped.
        if (this.parametersName != null) {
            this.paraList = (Map)request.getAttribute(this.parametersName);
        }
        if (this.conditionName != null) {
            this.condition = (String)request.getAttribute(this.conditionName);

            if (this.condition == null) {
            	//请求参数只作为名为conditionName的查询参数，不作为SQL条件；防止查询条件出现中文乱码
            	String value = request.getParameter(this.conditionName);
            	if (value != null) {
            		// The map is copied before the put, so a map taken from the request attribute
            		// is not modified; a null map becomes a new empty HashMap.
            		this.paraList = this.paraList == null ? new HashMap() : new HashMap(this.paraList);
            		// The parameter bytes are taken as ISO-8859-1 and decoded again as GB18030.
            		this.paraList.put(this.conditionName, new String(value.getBytes("ISO-8859-1"), "GB18030"));
            	}
            }
            if (log.isDebugEnabled()) {
                log.debug("查询条件：" + this.condition);
            }
        }
        //增加判断是否有特殊的查询，改造后的查询
        if (gfInterface instanceof DBGridInterface) {
        	DefineQryInterface definqry = ((DBGridInterface)gfInterface).getDeDefineQry();
        	if (definqry != null) {
        		// Example: a where clause "A=1" with order fields "A" gives "A=1 order by A",
        		// which is then merged into the existing condition.
        		String whereSql = definqry.getWhereSql();
        		if (whereSql == null) {
        			whereSql = "";
        		}
        		String orderSql = definqry.getOrderFlds();
        		if (orderSql != null && orderSql.trim().length() > 0) {
        			whereSql += " order by " + orderSql;
        		}
        		this.condition = Util.unionWhereSql(this.condition, whereSql);
        	}
        }
        //加入对用户的权限控制
        QueryCondition permission = gfInterface.getQueryCondition();
        // The permission condition is merged after the custom query, so both restrict the same
        // condition string.
        if (permission != null){
	        this.condition = Util.unionWhereSql(this.condition,
	                		 						permission.getCondition());
	        Map tmpMap = permission.getParameters();
	        if(tmpMap != null && tmpMap.size()>0){
	            // With no request parameters the permission map is used as is; otherwise putAll
	            // lets permission values replace same-named keys.
	            if(this.paraList == null)
	            	this.paraList = tmpMap;
	            else
	            	this.paraList.putAll(tmpMap);
	        }
        }
    }

    /**
     * 获取查询结果的记录数。
     */
    public int count() throws Exception {        
    	if (implservice_countmethod == null || implservice_countmethod.equals("")) {
    		return 0;
    	}
        Method queryMethod;
        Object[] queryCount_para = null;
        // A name ending in "SRV" selects the signature with the current user first, e.g. (user,
        // condition, params, null); otherwise (condition, params, null). The trailing null fills
        // the String[] parameter.
        if (implservice_name.endsWith("SRV")) {
            queryMethod = service_obj.getClass().getMethod(implservice_countmethod, countMethodPara4SRV);
            queryCount_para = new Object[]{SessionManager.getUser(), this.condition, this.paraList, null};
        }
        else {
            queryMethod = service_obj.getClass().getMethod(implservice_countmethod, countMethodPara);
            queryCount_para = new Object[]{this.condition, this.paraList, null};            
        }
        
        // The push happens just before invoke, and the finally pops it, so the routing info is
        // removed even when the call throws.
        if (isRoute)
        	CenterFactory.pushCenterInfo(centerType, centerValue);
        try {
        	Object result = queryMethod.invoke(service_obj, queryCount_para);
        	// The count method must return an Integer, or this cast fails.
        	return ((Integer)result).intValue();
        }
        finally {
	        if (isRoute) {
	        	CenterFactory.popCenterInfo();
	        }
        }
    }


    /* (non-Javadoc)
     * @see com.ai.appframe2.common.DBGridDataModelInterface#getGridData(int, int)
     */
    public Object getGridData(int startRowIndex, int endRowIndex) throws Exception {
    	if (implservice_querymethod == null || implservice_querymethod.equals("")) {
    		return null;
    	}
        Method queryMethod;
        Object[] queryData_para = null;
        if (implservice_name.endsWith("SRV")) {
            queryMethod = service_obj.getClass().getMethod(implservice_querymethod, queryMethodPara4SRV);
            // Argument order must match queryMethodPara4SRV exactly; the boxed Integer and Boolean
            // values are unboxed by reflection into the int and boolean parameters.
            queryData_para = new Object[]{SessionManager.getUser(), this.boAttrCols, this.condition,
                        						this.paraList, new Integer(startRowIndex), new Integer(endRowIndex), new Boolean(true), null};
        }
        else {
            queryMethod = service_obj.getClass().getMethod(implservice_querymethod, queryMethodPara);
            queryData_para = new Object[]{this.boAttrCols,
                    						this.condition,
                    						this.paraList, new Integer(startRowIndex), new Integer(endRowIndex), new Boolean(true), null};                        
        }
        
        if (isRoute)
        	CenterFactory.pushCenterInfo(centerType, centerValue);
        try {
        	return queryMethod.invoke(service_obj, queryData_para);
        }
        finally {
	        if (isRoute) {
	        	CenterFactory.popCenterInfo();
	        }
        }
    }  
    
    /**
     * 获取表单数据模型的数据。(实际调用getGridData)
     */
    public Object getFormData() throws Exception {
        // Passes -1 for both row bounds, the same values getTreeData uses.
        return getGridData(-1,-1);
    }

    /**
     * 获取树型数据模型的数据。(实际调用getGridData)
     */
    public Object getTreeData() throws Exception {
        return getGridData(-1,-1);
    }

	public QueryModelForService() {
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }

    public void setParametersName(String parametersName) {
        this.parametersName = parametersName;
    }
    
    /**
     * 获取多级联动的数据。
     */
    public String[] getMultiInitIDData() throws Exception {
    	// Always returns an empty array, so this model supplies no cascading IDs.
    	String[] ids = new String[0];
        return ids;
    }    

    //查询条件和参数的页面变量名称(由标签传入)
    private String conditionName = null;
    private String parametersName = null;
    // 要显示属性（字段）的列表（由标签传入）
    private String[] boAttrCols = null;
    // 查询服务的名称、方法；跟在标签传入的查询条件合并后、放入到查询服务中
    private String implservice_name = null;
    private String implservice_querymethod = null;
    private String implservice_countmethod = null;
    /**
     * Starts empty, but init may replace it with the request attribute, which can be null.
     */
    private String condition = "";
    private Map paraList;
    Object service_obj = null;
    
    //查询方法的参数类型列表
    //XXXService的查询方法是 f( 属性的列表、查询条件 );
    //XXXSRV的查询方法是 f( 网站用户,属性的列表、查询条件 );
    private static Class[] queryMethodPara = {( new String[1]).getClass(),
    										  String.class,
    										  Map.class,
    										  int.class,
    										  int.class,
    										  boolean.class,
    									      ( new String[1]).getClass()};                                            
    /**
     * Count signature for plain services: (String condition, Map parameters, String[]).
     */
    private static Class[] countMethodPara = {String.class,
    										  Map.class,
    										  ( new String[1]).getClass()};
    
    /**
     * SRV query signature: the plain query signature with a UserInfoInterface parameter in front.
     */
    private static Class[] queryMethodPara4SRV = {UserInfoInterface.class,
												  ( new String[1]).getClass(),
    										  	  String.class,
    										  	  Map.class,
    										  	  int.class,
    										  	  int.class,
    										  	  boolean.class,
    										  	( new String[1]).getClass()};
    private static Class[] countMethodPara4SRV = {UserInfoInterface.class,
												  String.class,
    										  	  Map.class,
    										  	( new String[1]).getClass()};
}
