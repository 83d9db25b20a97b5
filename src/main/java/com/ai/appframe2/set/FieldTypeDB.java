package com.ai.appframe2.set;

import com.ai.appframe2.set.FieldTypeSetXml.Field;

/**
 * One field of a set, read from its Field element.
 */
public class FieldTypeDB {
	private Field xml;
	private EditTypeDBImpl editType;
	private ListDataSourceDB listDataSource;

	public FieldTypeDB(Field aXml) {
		xml = aXml;
		if (xml.EditType.getValue() != null && xml.EditType.getValue().length() > 0) {
			editType = new EditTypeDBImpl();
			editType.setName(xml.EditType.getValue());
		}
		if (xml.getListDataSource() != null) {
			listDataSource = new ListDataSourceDB(xml.getListDataSource());
		}
	}

	public String getName() {
		return xml.Name.getValue();
	}

	public String getTitle() {
		String title = xml.Title.getValue();
		return title == null || title.length() == 0 ? getName() : title;
	}

	public boolean getIsPk() {
		return "true".equalsIgnoreCase(xml.IsPk.getValue());
	}

	public boolean getIsEnabled() {
		return !"false".equalsIgnoreCase(xml.Enabled.getValue());
	}

	/** Shown in grids. */
	public boolean isVisible() {
		return !"false".equalsIgnoreCase(xml.Visible.getValue());
	}

	public boolean isFormVisible() {
		return !"false".equalsIgnoreCase(xml.FormVisible.getValue());
	}

	public String getWidth() {
		return xml.Width.getValue();
	}

	/** Null when the field names no edit type. */
	public EditType getDefaultEditType() {
		return editType;
	}

	/** Null when the field lists no values. */
	public ListDataSourceDB getListDataSource() {
		return listDataSource;
	}
}
