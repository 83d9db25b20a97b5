package com.ai.appframe2.listdatasource.xml;

/**
 * XML binding for a TextAttr element: the name of an attribute shown as an option's text.
 */
public class TextAttr {
	private String text;

	public TextAttr(String aText) {
		text = aText;
	}

	public String getText() {
		return text;
	}
}
