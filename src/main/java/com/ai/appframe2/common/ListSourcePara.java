package com.ai.appframe2.common;

/**
 * One parameter of a dynamic list source: its name, its kind (Const, or the name of a page
 * field the value is read from) and its value.
 */
public class ListSourcePara {
	private String name;
	private String type;
	private String value;

	public ListSourcePara(String aName, String aType, String aValue) {
		name = aName;
		type = aType;
		value = aValue;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
