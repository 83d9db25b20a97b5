package com.ai.appframe2.common;

import com.ai.appframe2.privilege.QueryCondition;

/**
 * What a grid or form tag hands to its data model: the set, the attributes shown, the service
 * that serves the data and the user's permission condition.
 */
public interface DBGFInterface {
	public String getSetname();

	/** The attribute (field) names the model must fill. */
	public String[] getBOAttrCols();

	public String getImplservice_name();

	public String getImplservice_querymethod();

	public String getImplservice_countmethod();

	/** The permission condition of the tag's mo/operator, or null. */
	public QueryCondition getQueryCondition();
}
