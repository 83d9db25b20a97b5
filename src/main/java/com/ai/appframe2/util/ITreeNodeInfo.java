package com.ai.appframe2.util;

/**
 * A row that belongs to a tree: its id, its parent's id and its sort key. SortTreeNode fills in
 * the level, the child count and the row indexes of the children.
 */
public interface ITreeNodeInfo {
	public long getId();

	public long getParentId();

	public long getSortId();

	public int getChildCount();

	public void setChildCount(int count);

	public int getLevel();

	public void setLevel(int level);

	public String getChildRowIndexs();

	public void setChildRowIndexs(String rows);
}
