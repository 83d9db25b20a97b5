package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.Util;
import com.ai.appframe2.set.FieldTypeDB;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.ListDataSourceField;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a form's set and the fields it shows, and writes the input of a field (templates call
 * it as $formBuilder): a select for a field with a list source, a check box for DBCheckBox, a
 * text area for DBTextArea, else a text input. Each input is named and id'd after the field.
 */
public class DBFormBuilder {
	private FieldTypeSetDB fieldTypeSetDB;
	private List cols = new ArrayList();

	public FieldTypeSetDB getFieldTypeSetDB() {
		return fieldTypeSetDB;
	}

	public void setFieldTypeSetDB(FieldTypeSetDB set) {
		fieldTypeSetDB = set;
	}

	public void addCols(String fieldName) {
		if (!cols.contains(fieldName)) {
			cols.add(fieldName);
		}
	}

	public List getCols() {
		return cols;
	}

	public void clearData() {
		cols.clear();
	}

	public String getFieldTitle(String fieldName) {
		FieldTypeDB field = fieldTypeSetDB.getField(fieldName);
		return Util.checkAndTransStr(field == null ? fieldName : field.getTitle());
	}

	public String getFieldHtml(FieldItemInterface item) {
		FieldTypeDB field = fieldTypeSetDB.getField(item.getFieldName());
		String name = Util.checkAndTransStr(item.getFieldName());
		String editType = field == null || field.getDefaultEditType() == null ? "DBEdit" : field.getDefaultEditType().getName();
		String common = " id='" + name + "' name='" + name + "'" + (item.isEditable() ? "" : " disabled")
				+ " style='width:" + item.getWidth() + "px;height:" + item.getHeight() + "px'";
		if (field != null && field.getListDataSource() != null) {
			ListDataSourceField list = new ListDataSourceField(field.getListDataSource());
			list.setSelName(item.getFieldName());
			return "<select" + common + ">" + list.toString() + "</select>";
		}
		if ("DBCheckBox".equalsIgnoreCase(editType)) {
			return "<input type='checkbox' id='" + name + "' name='" + name + "'" + (item.isEditable() ? "" : " disabled") + "/>";
		}
		if ("DBTextArea".equalsIgnoreCase(editType)) {
			return "<textarea" + common + "></textarea>";
		}
		return "<input type='text'" + common + "/>";
	}
}
