package com.ai.appframe2.listdatasource.xml;

/**
 * XML binding for an OptionList element: one option of a static list (Value, Text, Group).
 */
public class OptionList {
	private String value = "";
	private String text = "";
	private String group;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
}
