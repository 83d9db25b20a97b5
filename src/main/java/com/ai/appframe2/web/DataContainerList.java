package com.ai.appframe2.web;

import com.ai.appframe2.common.DataContainerInterface;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * One posted table of business objects: each row holds one DataContainer per business object
 * (column). HttpUtil.getDataContainerLists reads them from
 * &lt;DataContainerList&gt;&lt;Row&gt;&lt;DataContainer bo=".." status="new|modified|deleted"&gt;&lt;Att name=".." old=".."&gt;value&lt;/Att&gt;..
 */
public class DataContainerList {

	private final List rows = new ArrayList();

	private final List boClasses = new ArrayList();

	/** Adds a row; the row's column j is made of class boClasses[j]. */
	void addRow(DataContainerInterface[] row) {
		for (int j = boClasses.size(); j < row.length; j++) {
			boClasses.add(row[j].getClass());
		}
		rows.add(row);
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getBoCount() {
		return boClasses.size();
	}

	/** Column j of every row, in an array of that column's container class. */
	public DataContainerInterface[] getColDataContainerInterface(int j) {
		DataContainerInterface[] col = (DataContainerInterface[]) Array.newInstance((Class) boClasses.get(j),
				rows.size());
		for (int i = 0; i < rows.size(); i++) {
			col[i] = ((DataContainerInterface[]) rows.get(i))[j];
		}
		return col;
	}
}
