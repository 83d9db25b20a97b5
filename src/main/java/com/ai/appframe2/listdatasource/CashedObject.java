package com.ai.appframe2.listdatasource;

/**
 * List data held for lookups: the ids and texts of its rows, and the object it wraps.
 */
public interface CashedObject {
	public int count() throws Exception;

	public Object getId(int index) throws Exception;

	public Object getText(int index) throws Exception;

	public Object getTextById(Object id) throws Exception;

	public Object getOriObject();
}
