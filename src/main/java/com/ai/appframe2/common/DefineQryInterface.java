package com.ai.appframe2.common;

/**
 * A query defined on the page: a where clause and the order fields.
 */
public interface DefineQryInterface {
	public String getWhereSql();

	public String getOrderFlds();
}
