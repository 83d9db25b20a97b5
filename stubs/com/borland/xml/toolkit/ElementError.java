/*
 * Stand-in for the validation error of the outside XML data-binding runtime (no served package
 * has it): a required child element is missing.
 */
package com.borland.xml.toolkit;

public class ElementError {
	private XmlObject parent;
	private Class missing;

	public ElementError(XmlObject parent, Class missing) {
		this.parent = parent;
		this.missing = missing;
	}
}
