package com.ai.appframe2.web.datamodel;

import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.tree.ICommonTreeService;
import com.ai.appframe2.util.tree.ITreeNodeTypeValue;
import com.ai.appframe2.util.tree.ITreeNodeValue;
import com.ai.appframe2.util.tree.impl.DefaultTreeService;
import com.ai.appframe2.web.tag.dbtree.AIDBTreeNode;
import com.ai.appframe2.web.tag.dbtree.AIDBTreeNodeInterface;
import com.ai.appframe2.web.tag.dbtree.DBTreeNewDataModelInterface;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * DB tree model over the common tree (CommonTreeNode.xml). A node's user object is the node
 * type of its children, followed by their parameters ("type&amp;k=v&amp;k=v"). A static type
 * lists the nodes of the tree of that id whose parent-id is the node's value; a service type
 * calls its service method with a HashMap of TREE_TYPE_ID, PARENT_NODE_ID, PARENT_NODE_NAME and
 * the parameters (and the page request's parameters), which returns ITreeNodeValue[]. The
 * request attributes, else parameters, TREE_TYPE_ID, PARENT_NODE_ID (default "0") and
 * PARENT_NODE_NAME give the root.
 */
public class CommonTreeModel implements DBTreeNewDataModelInterface {
	public static final String TREE_TYPE_ID = "TREE_TYPE_ID";
	public static final String PARENT_NODE_ID = "PARENT_NODE_ID";
	public static final String PARENT_NODE_NAME = "PARENT_NODE_NAME";

	private ICommonTreeService treeService = new DefaultTreeService();
	private AIDBTreeNode rootNode;
	private HashMap requestParas = new HashMap();

	public void init(ServletRequest req) throws Exception {
		treeService.loadData();
		for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			requestParas.put(name, req.getParameter(name));
		}
		String rootId = value(req, PARENT_NODE_ID);
		rootNode = new AIDBTreeNode(rootId == null ? "0" : rootId, value(req, PARENT_NODE_NAME), value(req, TREE_TYPE_ID));
	}

	private static String value(ServletRequest req, String name) {
		Object value = req.getAttribute(name);
		return value != null ? value.toString() : req.getParameter(name);
	}

	public AIDBTreeNodeInterface getRootNode() {
		return rootNode;
	}

	public void getChildren(AIDBTreeNodeInterface pParentNode, int pGetdeep) throws Exception {
		String userObj = pParentNode.getUserObj();
		if (StringUtils.isBlank(userObj)) {
			return;
		}
		String[] parts = StringUtils.split(userObj, "&");
		ITreeNodeTypeValue type = treeService.getTreeNodeMethod(parts[0]);
		if (type == null) {
			throw new Exception("没有找到树结点类型:" + parts[0]);
		}
		HashMap map = new HashMap(requestParas);
		for (int i = 1; i < parts.length; i++) {
			map.put(StringUtils.substringBefore(parts[i], "="), StringUtils.substringAfter(parts[i], "="));
		}
		map.put(TREE_TYPE_ID, parts[0]);
		map.put(PARENT_NODE_ID, pParentNode.getValue());
		map.put(PARENT_NODE_NAME, pParentNode.getLabel());
		ITreeNodeValue[] nodes;
		boolean isStatic = "static".equalsIgnoreCase(type.getNodeType());
		if (isStatic) {
			nodes = treeService.getStaticTreeNode(map);
		} else {
			Object service = ServiceFactory.getService(type.getServiceId());
			nodes = (ITreeNodeValue[]) service.getClass().getMethod(type.getMethodName(), new Class[] { HashMap.class })
					.invoke(service, new Object[] { map });
		}
		for (int i = 0; nodes != null && i < nodes.length; i++) {
			String childType = nodes[i].getChildNodeType();
			if (StringUtils.isBlank(childType) && isStatic) {
				childType = parts[0];
			}
			if (childType != null && StringUtils.isNotBlank(nodes[i].getChildNodeParam())) {
				childType = childType + "&" + nodes[i].getChildNodeParam();
			}
			AIDBTreeNode node = new AIDBTreeNode(nodes[i].getNodeId(), nodes[i].getNodeName(), childType);
			node.setFoldOpenPicUrl(nodes[i].getOpenPicUrl());
			node.setFoldClosePicUrl(nodes[i].getClosePicUrl());
			node.setLeafPicUrl(nodes[i].getLeafPicUrl());
			node.setWebUrl(nodes[i].getWebUrl());
			pParentNode.addChild(node);
			if (pGetdeep > 1) {
				getChildren(node, pGetdeep - 1);
			}
		}
	}
}
