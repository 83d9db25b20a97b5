package com.ai.appframe2.web;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values sent back to the page as XML: &lt;CustomProperty&gt;&lt;Property name="k"&gt;v&lt;/Property&gt;..
 */
public class CustomProperty {

	private Map values = new LinkedHashMap();

	/** A new, empty instance each call. */
	public static CustomProperty getInstance() {
		return new CustomProperty();
	}

	public void set(String name, String value) {
		values.put(name, value);
	}

	public Object get(String name) {
		return values.get(name);
	}

	public String toXmlString() {
		StringBuffer sb = new StringBuffer("<CustomProperty>");
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			sb.append("<Property name=\"").append(escapeXml(String.valueOf(e.getKey()))).append("\">");
			if (e.getValue() != null) {
				sb.append(escapeXml(String.valueOf(e.getValue())));
			}
			sb.append("</Property>");
		}
		return sb.append("</CustomProperty>").toString();
	}

	/** The text with the XML characters escaped (Util.checkAndTransStr); null gives "". */
	static String escapeXml(String s) {
		return s == null ? "" : com.ai.appframe2.common.Util.checkAndTransStr(s);
	}
}
