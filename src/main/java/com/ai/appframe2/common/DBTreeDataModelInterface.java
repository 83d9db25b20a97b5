package com.ai.appframe2.common;

import javax.servlet.ServletRequest;

/**
 * Data model of a tree (or of linked lists).
 */
public interface DBTreeDataModelInterface {
	public void init(ServletRequest request, DBGFInterface gfInterface) throws Exception;

	public Object getTreeData() throws Exception;

	/** The initial ids of multi-level linked lists. */
	public String[] getMultiInitIDData() throws Exception;
}
