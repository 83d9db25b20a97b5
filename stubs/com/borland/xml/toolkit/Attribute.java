/*
 * Stand-in for the attribute of the outside XML data-binding runtime (no served package has
 * it). Written from its callers: name, declared type, presence, default and value.
 */
package com.borland.xml.toolkit;

public class Attribute {
	private String name;
	private String type;
	private String presence;
	private String defaultValue;
	private String value;

	public Attribute(String name, String type, String presence, String defaultValue) {
		this.name = name;
		this.type = type;
		this.presence = presence;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	/** The value set, else the default. */
	public String getValue() {
		return value != null ? value : defaultValue;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** A copy carrying the value, for Element.addAttribute. */
	public Attribute marshal() {
		Attribute a = new Attribute(name, type, presence, defaultValue);
		a.value = value;
		return a;
	}
}
