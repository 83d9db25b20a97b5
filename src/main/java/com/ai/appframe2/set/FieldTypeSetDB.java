package com.ai.appframe2.set;

/**
 * A field-type set: the fields of a business object as pages show and edit them.
 */
public interface FieldTypeSetDB {
	public String getName();

	/** Package.Name, or Name when there is no package. */
	public String getFullName();

	public String getBOName();

	public FieldTypeDB[] getFieldList();

	/** The field of that name (case ignored), or null. */
	public FieldTypeDB getField(String name);

	public int getFieldCount();

	public OperatorDB[] getOperatorList();
}
