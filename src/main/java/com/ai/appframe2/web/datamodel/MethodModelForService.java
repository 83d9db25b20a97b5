package com.ai.appframe2.web.datamodel;

import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.tag.ConditionAndParameterModel;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;

/**
 * Grid model that calls a method of a service: querymethod(Map params, int startRowIndex, int
 * endRowIndex) for the rows and countmethod(Map params) for their number. The params are the Map
 * in the request attribute named by parametersname, plus the value named by conditionname
 * (request attribute, else parameter) under that name. The permission condition of the tag, if
 * any, goes in under "QUERY_CONDITION" with its parameters.
 */
public class MethodModelForService implements DBGridDataModelInterface, ConditionAndParameterModel {
	private String conditionName;
	private String parametersName;
	private Map paraValues = new HashMap();
	private Object invokeObject;
	private String queryMethod;
	private String countMethod;

	public void init(ServletRequest request, DBGFInterface gfInterface) throws Exception {
		if (gfInterface.getImplservice_name() == null || gfInterface.getImplservice_querymethod() == null) {
			throw new Exception("服务名称和查询方法不能为空！对应的TAG标签为：implservice_name,implservice_querymethod");
		}
		invokeObject = getInvokeObject(gfInterface.getImplservice_name());
		queryMethod = gfInterface.getImplservice_querymethod();
		countMethod = gfInterface.getImplservice_countmethod();
		if (parametersName != null && request.getAttribute(parametersName) instanceof Map) {
			paraValues.putAll((Map) request.getAttribute(parametersName));
		}
		if (conditionName != null) {
			Object value = request.getAttribute(conditionName);
			if (value == null) {
				value = request.getParameter(conditionName);
			}
			if (value != null) {
				paraValues.put(conditionName, value);
			}
		}
		if (gfInterface.getQueryCondition() != null) {
			paraValues.put("QUERY_CONDITION", gfInterface.getQueryCondition().getCondition());
			paraValues.putAll(gfInterface.getQueryCondition().getParameters());
		}
	}

	/** The object whose methods are called: the service of that name. */
	protected Object getInvokeObject(String name) throws Exception {
		return ServiceFactory.getService(name);
	}

	public int count() throws Exception {
		if (countMethod == null || countMethod.length() == 0) {
			return 0;
		}
		Object result = invokeObject.getClass().getMethod(countMethod, new Class[] { Map.class }).invoke(invokeObject,
				new Object[] { paraValues });
		return ((Number) result).intValue();
	}

	public Object getGridData(int startRowIndex, int endRowIndex) throws Exception {
		return invokeObject.getClass().getMethod(queryMethod, new Class[] { Map.class, int.class, int.class })
				.invoke(invokeObject, new Object[] { paraValues, new Integer(startRowIndex), new Integer(endRowIndex) });
	}

	/** The parameters passed to the methods, kept in the grid's condition info. */
	public Map getModelParaNameAdnValues() {
		return paraValues;
	}

	public void setConditionName(String conditionName) {
		this.conditionName = conditionName;
	}

	public void setParametersName(String parametersName) {
		this.parametersName = parametersName;
	}
}
