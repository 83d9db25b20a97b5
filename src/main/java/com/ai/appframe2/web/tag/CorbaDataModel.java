/*
 * Supplies grid and form data by loading an engine class chosen by the set's BO name and asking it
 * for data containers, passing a parameter map along. One of the two init methods must run before
 * any data call. The request-based init reads the set name and columns from the tag interface, and
 * takes the parameter map from a request attribute only if setParametersName ran first. The
 * condition-object init reads both the condition and the parameters from a map. Counting and
 * saving are not supported and always throw.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.CorbaBoEngine;
import com.ai.appframe2.common.DBFormDataModelInterface;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.FieldTypeSetDBFactory;
import com.ai.appframe2.web.DataContainerList;
import com.ai.appframe2.web.WebClassLoader;

import java.util.HashMap;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  定义了数据访问模型
 *  用来提供访问bo引擎接口的例子
 */
public class CorbaDataModel implements DBGridDataModelInterface,DBFormDataModelInterface,ConditionAndParameterModel{
	private static transient Log log = LogFactory.getLog(DefaultDataModel.class);
    private String conditionName;//在request中的name 
    private String parametersName; //在request中的name
    private String setName;
    private String[] boAttrCols;
    private String condition;
    private HashMap paraList;
    public CorbaDataModel() {
    }

    /**
     * 初始化模型
     * @param request
     * @param gfInterface
     */
    public void init(ServletRequest request,DBGFInterface gfInterface)throws Exception{
    	this.setName = gfInterface.getSetname();
        this.boAttrCols = gfInterface.getBOAttrCols();

        // setParametersName must have been called before this init; otherwise paraList keeps its
        // previous value (null on a new instance), and getDcs receives that.
        if(this.parametersName!=null){
           this.paraList= (HashMap)request.getAttribute(this.parametersName);
        }
    }
    
    
    /**
     * 根据条件对象初始化模型
     */
    public void init(Object conditionObj,DBGFInterface dbGFInterface) {
    	// conditionObj must be a HashMap, such as the one getConditionObject returns, or this cast
    	// throws ClassCastException; a missing "condition" or "parameters" key leaves that field
    	// null.
    	HashMap map = (HashMap) conditionObj;
        this.setName = dbGFInterface.getSetname();
        this.boAttrCols = dbGFInterface.getBOAttrCols();
        
        this.condition = (String)map.get("condition");
        this.paraList = (HashMap)map.get("parameters");
    }

    /**
     * 构造ConditionBean对象
     */
    public Object getConditionObject() {
        // The caller fills this empty map with "condition" and "parameters" entries and then
        // passes it to init(Object, DBGFInterface).
        return new HashMap();
    }

    /**
     * 不支持取总条数，总是抛出异常.
     */
    public int count()throws Exception{
        throw new Exception("com.ai.appframe2.web.tag.CorbaDataModel \u4e0d\u652f\u6301\u7ffb\u9875\u529f\u80fd");
    }

    /**
     * 获取Grid数据，不区分页码，返回全部数据
     * @param startRowIndex
     * @param endRowIndex
     * @return
     * @throws java.lang.Exception
     */
    public Object getGridData(int startRowIndex,int endRowIndex) throws Exception{
        // Both row bounds are ignored; each call creates a new engine instance and returns all the
        // data it gives for paraList.
        return this.getCorbaBoEngineClassName().getDcs(this.paraList);
    }


    /**
     * 获取Form数据
     */
    public Object getFormData() throws Exception{
            return this.getCorbaBoEngineClassName().getDcs(this.paraList);
    }
    /**
     * 保存尚未实现，总是抛出异常
     * @param request
     * @param response
     * @param containerList
     * @throws java.lang.Exception
     */
    public void save(ServletRequest request,ServletResponse response,DataContainerList[] containerList)throws Exception{
    	throw new Exception("\u8fd8\u6ca1\u6709\u5b9e\u73b0CorbaDataModel.save(ServletRequest request,ServletResponse response,DataContainerList[] containerList)");
    }
    
    /**
     * 设置ConditionName
     * @param conditionName
     */
    public void setConditionName(String conditionName){
        this.conditionName = conditionName;
    }

    /**
     * 设置Parameters的NAME
     * @param parametersName
     */

    public void setParametersName(String parametersName){
        this.parametersName = parametersName;
    }

    /**
     * 根据Set对应的BO名加载其Engine类并实例化
     */
	private CorbaBoEngine getCorbaBoEngineClassName() throws Exception {
		// Needs setName from init. The class name is the BO name plus "Engine"; for example, BO
		// name "a.b.Order" loads "a.b.OrderEngine". That class needs a public no-arg constructor
		// and must implement CorbaBoEngine, or the instantiation or the cast throws.
		FieldTypeSetDB fieldTypeSet = FieldTypeSetDBFactory.getFieldTypeSet(setName,true);
		String className =fieldTypeSet.getBOName() +"Engine";
		Class tmpClass = WebClassLoader.loadClass(className);
		return (CorbaBoEngine)tmpClass.newInstance();
	}
    public static void main(String args[])
    {
    }
}
