package com.ai.appframe2.common;

import java.io.Writer;
import java.sql.ResultSet;
import java.util.Map;

/**
 * A field-type set that writes rows: as a grid's HTML table, or its BO's rows as XML.
 */
public interface GenFieldTypeSet {
	/** Writes the rows, cols in order (the grid's hidden ones hidden), and the page footer. */
	public void getRowSetAsHTMLTableStr(Writer writer, DBGridInterface grid, AIDataBase[] rows, String[] cols)
			throws Exception;

	public void getRowSetAsHTMLTableStr(Writer writer, DBGridInterface grid, ResultSet rows, String[] cols)
			throws Exception;

	/**
	 * Writes the rows of the set's BO that meet the condition as XML, startRowIndex to
	 * endRowIndex (from 1; -1 for all), with the cols given (null: the set's fields); with
	 * isHaveHead the fields and their titles come first.
	 */
	public void toString(Writer writer, String condition, Map parameters, String[] cols, int startRowIndex,
			int endRowIndex, boolean isHaveHead) throws Exception;
}
