package com.ai.manager;

import com.ai.appframe2.util.XmlUtil;

import org.dom4j.Element;

/**
 * One item of ServerConfigList.xml: the servers it matches (name "ip:application", either part
 * "*"), the group directory chain their config files are read from (value, "a/b/c"), and the
 * JMX ports written into their generated jmx.module.
 */
public class ConfigItem {
	String name;
	String value;
	int rmiport = -1;
	int jmxhttpport = -1;

	public ConfigItem(Element e) {
		name = e.attributeValue("name").trim();
		value = e.attributeValue("value", "").trim();
		rmiport = toInt(e.attributeValue("rmiport"));
		jmxhttpport = toInt(e.attributeValue("jmxhttpport"));
	}

	private static int toInt(String s) {
		return s == null || s.trim().length() == 0 ? -1 : Integer.parseInt(s.trim());
	}

	public Element createElement() {
		Element e = XmlUtil.createElement("item", "");
		e.addAttribute("name", name);
		e.addAttribute("value", value);
		e.addAttribute("rmiport", String.valueOf(rmiport));
		e.addAttribute("jmxhttpport", String.valueOf(jmxhttpport));
		return e;
	}
}
