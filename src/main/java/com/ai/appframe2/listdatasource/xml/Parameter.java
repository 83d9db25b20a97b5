package com.ai.appframe2.listdatasource.xml;

/**
 * XML binding for a Parameter element: a parameter of a function or service source (Name,
 * DataType, Remark).
 */
public class Parameter {
	private String name;
	private String dataType;
	private String remark;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
