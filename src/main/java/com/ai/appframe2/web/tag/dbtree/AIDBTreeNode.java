/*
 * Holds one tree node's data and its children, and keeps each added child's place fields in step
 * with its parent. addChild gives the child the next level, a zero-based id under the parent's id
 * and the last-node flag, and clears that flag on the child added before it. The other members are
 * plain getters and setters that DBTreeNewImpl reads when it writes the node.
 */
package com.ai.appframe2.web.tag.dbtree;

import java.util.ArrayList;
import java.util.List;

public class AIDBTreeNode implements AIDBTreeNodeInterface {
	private String treeNodeId;
	private int level;
	private String value;
	private String label;
	private String userObj;
	private boolean checked;
	private String foldOpenPicUrl;
	private String foldClosePicUrl;
	private String leafPicUrl;
	private String webUrl;
	/**
	 * A new node counts as last until a later sibling is added after it.
	 */
	private Boolean lastNode = Boolean.TRUE;
	private List children = new ArrayList();

	public AIDBTreeNode() {
	}

	public AIDBTreeNode(String aValue, String aLabel, String aUserObj) {
		value = aValue;
		label = aLabel;
		userObj = aUserObj;
	}

	/** Adds the child one level below this node, with a node id under this node's. */
	public void addChild(AIDBTreeNodeInterface child) {
		// Only AIDBTreeNode children are accepted; another implementation fails this cast with
		// ClassCastException.
		AIDBTreeNode node = (AIDBTreeNode) child;
		node.setLevel(level + 1);
		// The parent's id and level must be set first. With parent id "t" and two children
		// already, the new child gets "t_2"; a null parent id gives "null_0".
		node.setTreeNodeId(treeNodeId + "_" + children.size());
		if (!children.isEmpty()) {
			((AIDBTreeNode) children.get(children.size() - 1)).setLastNode(Boolean.FALSE);
		}
		node.setLastNode(Boolean.TRUE);
		children.add(node);
	}

	public List getChildren() {
		// Returns the live list, so adding through it skips the id, level and flag bookkeeping of
		// addChild.
		return children;
	}

	public String getTreeNodeId() {
		return treeNodeId;
	}

	public void setTreeNodeId(String treeNodeId) {
		this.treeNodeId = treeNodeId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getUserObj() {
		return userObj;
	}

	public void setUserObj(String userObj) {
		this.userObj = userObj;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getFoldOpenPicUrl() {
		return foldOpenPicUrl;
	}

	public void setFoldOpenPicUrl(String foldOpenPicUrl) {
		this.foldOpenPicUrl = foldOpenPicUrl;
	}

	public String getFoldClosePicUrl() {
		return foldClosePicUrl;
	}

	public void setFoldClosePicUrl(String foldClosePicUrl) {
		this.foldClosePicUrl = foldClosePicUrl;
	}

	public String getLeafPicUrl() {
		return leafPicUrl;
	}

	public void setLeafPicUrl(String leafPicUrl) {
		this.leafPicUrl = leafPicUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public Boolean getLastNode() {
		return lastNode;
	}

	public void setLastNode(Boolean lastNode) {
		this.lastNode = lastNode;
	}
}
