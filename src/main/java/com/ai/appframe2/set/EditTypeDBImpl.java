/*
 * Bean holding an edit type's name; the name is null until setName is called.
 */
package com.ai.appframe2.set;

public class EditTypeDBImpl implements EditType {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
