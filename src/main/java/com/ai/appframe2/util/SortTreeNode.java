package com.ai.appframe2.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders tree rows depth first: each row is followed by its children, siblings by sort id. A row
 * whose parent is not among the rows is a root (level 0).
 */
public class SortTreeNode {
	private ITreeNodeInfo data;
	private List children = new ArrayList();

	private SortTreeNode(ITreeNodeInfo aData) {
		data = aData;
	}

	public static SortTreeNode buildTree(ITreeNodeInfo[] rows) {
		SortTreeNode root = new SortTreeNode(null);
		Map nodes = new HashMap();
		for (int i = 0; i < rows.length; i++) {
			nodes.put(new Long(rows[i].getId()), new SortTreeNode(rows[i]));
		}
		for (int i = 0; i < rows.length; i++) {
			SortTreeNode node = (SortTreeNode) nodes.get(new Long(rows[i].getId()));
			SortTreeNode parent = (SortTreeNode) nodes.get(new Long(rows[i].getParentId()));
			if (parent == null || parent == node) {
				parent = root;
			}
			parent.children.add(node);
		}
		root.sort();
		return root;
	}

	private void sort() {
		Collections.sort(children, new Comparator() {
			public int compare(Object a, Object b) {
				long x = ((SortTreeNode) a).data.getSortId();
				long y = ((SortTreeNode) b).data.getSortId();
				return x < y ? -1 : (x == y ? 0 : 1);
			}
		});
		for (int i = 0; i < children.size(); i++) {
			((SortTreeNode) children.get(i)).sort();
		}
	}

	/**
	 * The rows in tree order, in an array of the given type, with level, child count and child
	 * row indexes set.
	 */
	public Object[] toArrayOfData(Object[] a) {
		List list = new ArrayList();
		for (int i = 0; i < children.size(); i++) {
			((SortTreeNode) children.get(i)).collect(list, 0);
		}
		return list.toArray(a);
	}

	private void collect(List list, int level) {
		data.setLevel(level);
		data.setChildCount(children.size());
		list.add(data);
		StringBuffer rows = new StringBuffer();
		for (int i = 0; i < children.size(); i++) {
			if (i > 0) {
				rows.append(',');
			}
			rows.append(list.size());
			((SortTreeNode) children.get(i)).collect(list, level + 1);
		}
		data.setChildRowIndexs(rows.toString());
	}
}
