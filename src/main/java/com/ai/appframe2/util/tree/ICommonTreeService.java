package com.ai.appframe2.util.tree;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Serves the common tree: its node types and its static nodes (CommonTreeNode.xml).
 */
public interface ICommonTreeService {
	public void loadData() throws Exception;

	public ITreeNodeTypeValue getTreeNodeMethod(String nodeTypeId) throws Exception, RemoteException;

	public ITreeNodeValue[] getStaticTreeNode(HashMap map) throws Exception;
}
