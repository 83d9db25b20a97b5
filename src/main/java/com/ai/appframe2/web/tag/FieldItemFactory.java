/*
 * Creates the per-field display settings the auto form reads. getNewInstance hands out a fresh
 * FieldItem, a plain holder that starts editable, visible, titled on the left and one column wide,
 * with width and height left null until set.
 */
package com.ai.appframe2.web.tag;

/**
 * Makes the field items of the auto form.
 */
public class FieldItemFactory {
	/**
	 * Each call returns a new, separate item.
	 */
	public static FieldItemInterface getNewInstance() {
		return new FieldItem();
	}

	public static class FieldItem implements FieldItemInterface {
		private String fieldName;
		private boolean editable = true;
		private boolean visible = true;
		private String width;
		private String height;
		private String titlePosition = "LEFT";
		private int colSpan = 1;

		public String getFieldName() {
			return fieldName;
		}

		public void setFieldName(String fieldName) {
			this.fieldName = fieldName;
		}

		public boolean isEditable() {
			return editable;
		}

		public void setEditable(boolean editable) {
			this.editable = editable;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public String getWidth() {
			return width;
		}

		public void setWidth(String width) {
			this.width = width;
		}

		public String getHeight() {
			return height;
		}

		public void setHeight(String height) {
			this.height = height;
		}

		public String getTitlePosition() {
			return titlePosition;
		}

		public void setTitlePosition(String titlePosition) {
			this.titlePosition = titlePosition;
		}

		public int getColSpan() {
			return colSpan;
		}

		public void setColSpan(int colSpan) {
			this.colSpan = colSpan;
		}
	}
}
