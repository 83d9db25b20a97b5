package com.ai.appframe2.web.tag;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * A field-type set built in code: its name and its XML, as FieldTypeSetDBFactory reads it.
 */
public class AutoSet {
	private String name;
	private String xml;

	public AutoSet(String aName, String aXml) {
		name = aName;
		xml = aXml;
	}

	public String getName() {
		return name;
	}

	public InputStream getXmlInputStream() throws UnsupportedEncodingException {
		return new ByteArrayInputStream(xml.getBytes("UTF-8"));
	}
}
