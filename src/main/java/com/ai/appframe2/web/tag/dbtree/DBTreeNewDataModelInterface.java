package com.ai.appframe2.web.tag.dbtree;

import javax.servlet.ServletRequest;

/**
 * Data model of a DB tree: a root node, and the children it adds under a node on demand.
 */
public interface DBTreeNewDataModelInterface {
	public void init(ServletRequest req) throws Exception;

	public AIDBTreeNodeInterface getRootNode();

	/** Adds the children of the node to it, pGetdeep levels down where the model can. */
	public void getChildren(AIDBTreeNodeInterface pParentNode, int pGetdeep) throws Exception;
}
