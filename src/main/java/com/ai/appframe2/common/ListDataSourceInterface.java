package com.ai.appframe2.common;

import java.util.HashMap;

/**
 * A list data source (a .ds definition) as the list-source factory and the list fields read it:
 * static options, or values produced by a function or a service.
 */
public interface ListDataSourceInterface {
	/** STATIC, FUNCTION, SERVICE ... (see UIDataSourceInterface.DS_TYPE_*). */
	public String getDataSetType();

	public String getValueAttr();

	public int getTextAttrLength();

	public String getTextAttr(int aIndex);

	public int getOptListLength();

	public String getOptListValue(int aIndex);

	public String getOptListText(int aIndex);

	public Object executeFunction(HashMap parameters) throws Exception;

	public Object executeService(HashMap parameters) throws Exception;
}
