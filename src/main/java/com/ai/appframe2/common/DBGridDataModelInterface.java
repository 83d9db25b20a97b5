package com.ai.appframe2.common;

import javax.servlet.ServletRequest;

/**
 * Data model of a grid: it is initialised from the request and the tag, then counts its rows and
 * hands out a page of them (start and end rows from 1; -1,-1 means all).
 */
public interface DBGridDataModelInterface {
	public void init(ServletRequest request, DBGFInterface gfInterface) throws Exception;

	public int count() throws Exception;

	public Object getGridData(int startRowIndex, int endRowIndex) throws Exception;
}
