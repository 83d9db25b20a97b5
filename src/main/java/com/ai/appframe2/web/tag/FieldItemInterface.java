package com.ai.appframe2.web.tag;

/**
 * How the auto form shows one field: editable, visible, size, title position, column span.
 */
public interface FieldItemInterface {
	public String getFieldName();

	public void setFieldName(String fieldName);

	public boolean isEditable();

	public void setEditable(boolean editable);

	public boolean isVisible();

	public void setVisible(boolean visible);

	public String getWidth();

	public void setWidth(String width);

	public String getHeight();

	public void setHeight(String height);

	/** LEFT or RIGHT. */
	public String getTitlePosition();

	public void setTitlePosition(String titlePosition);

	public int getColSpan();

	public void setColSpan(int colSpan);
}
