package com.ai.appframe2.web.tag;

/**
 * A data model told by its tag which request values hold its condition and its parameters.
 */
public interface ConditionAndParameterModel {
	public void setConditionName(String conditionName);

	public void setParametersName(String parametersName);
}
