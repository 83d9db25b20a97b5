package com.ai.appframe2.common;

/**
 * A grid tag as its data models and renderers see it.
 */
public interface DBGridInterface extends DBGFInterface {
	/** A query the user defined on the page (where clause and order), or null. */
	public DefineQryInterface getDeDefineQry();

	public String getTableid();

	/** 1: visible columns, 2: hidden columns, 3: all. */
	public String[] getCols(int type);

	public String getColTitle(String fieldName);

	public int getPageCount();

	public int getCurrPage();

	public int getRowCount();
}
