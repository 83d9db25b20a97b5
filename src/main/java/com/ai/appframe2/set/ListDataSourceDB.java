package com.ai.appframe2.set;

import com.ai.appframe2.set.FieldTypeSetXml.ListDataSource;

/**
 * The list source a field takes its values from: the .ds name, whether the page builds the list
 * (dynamic), its parameters and its empty option.
 */
public class ListDataSourceDB {
	private ListDataSource xml;

	public ListDataSourceDB(ListDataSource aXml) {
		xml = aXml;
	}

	public String getName() {
		return xml.Name.getValue();
	}

	public boolean getIsDynamic() {
		return "true".equalsIgnoreCase(xml.IsDynamic.getValue());
	}

	public int getParaCount() {
		return xml.getParaList().size();
	}

	public String getParaName(int i) {
		return ((String[]) xml.getParaList().get(i))[0];
	}

	public String getParaType(int i) {
		return ((String[]) xml.getParaList().get(i))[1];
	}

	public String getParaValue(int i) {
		return ((String[]) xml.getParaList().get(i))[2];
	}

	public boolean hasNull() {
		return "true".equalsIgnoreCase(xml.HasNull.getValue());
	}

	public String getNullID() {
		return xml.NullID.getValue();
	}
}
