package com.ai.appframe2.set;

/**
 * The kind of input a field is edited with (DBEdit, DBListBox, DBCheckBox ...).
 */
public interface EditType {
	public String getName();
}
