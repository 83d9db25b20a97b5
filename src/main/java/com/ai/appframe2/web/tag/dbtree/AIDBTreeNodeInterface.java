package com.ai.appframe2.web.tag.dbtree;

import java.util.List;

/**
 * A node of a DB tree: its value, label and user object, its place in the tree (node id,
 * level, last among its siblings), its pictures and the page it links to, its check state and
 * the children loaded.
 */
public interface AIDBTreeNodeInterface {
	public String getTreeNodeId();

	public int getLevel();

	public String getValue();

	public String getLabel();

	public String getUserObj();

	public boolean isChecked();

	public String getFoldOpenPicUrl();

	public String getFoldClosePicUrl();

	public String getLeafPicUrl();

	public String getWebUrl();

	public Boolean getLastNode();

	public List getChildren();

	public void addChild(AIDBTreeNodeInterface child);
}
