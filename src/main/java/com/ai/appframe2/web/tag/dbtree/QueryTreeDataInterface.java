package com.ai.appframe2.web.tag.dbtree;

import java.util.HashMap;

/**
 * Supplies the rows under a node of a query tree: DataContainerInterface[] or a ResultSet.
 */
public interface QueryTreeDataInterface {
	public Object getTreeData(AIDBTreeNodeInterface pParentNode, HashMap paraMap) throws Exception;
}
