/*
 * A monitoring bean shaped as a tree node for SortTreeNode. Its node id is the call id and its
 * parent id is the parent call id, so the rows of one call chain nest under their caller. Level,
 * child count and child row indexes start as -1, -1 and empty until they are set.
 */
package com.ai.monitor.trace.dbpersistence;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.util.ITreeNodeInfo;

/**
 * 监控数据
 */
public class MonitorDataTreeBean extends MonitorDataBean implements ITreeNodeInfo {
	private static final long serialVersionUID = -7228012876956849557L;

	public MonitorDataTreeBean() throws AIException {
		super();
	}

	public long getId() {
		return this.getCallid();
	}

	/**
	 * Every node returns the same sort key, 1.
	 */
	public long getSortId() {
		return 1l;
	}

	public long getParentId() {
		return getParentCallid();
	}

	protected int m_level = -1;

	protected int m_childCount = -1;

	protected String m_childRowIndexs = "";

	public int getChildCount() {
		return this.m_childCount;
	}

	public void setChildCount(int count) {
		this.m_childCount = count;
	}

	public int getLevel() {
		return this.m_level;
	}

	public void setLevel(int level) {
		this.m_level = level;
	}

	public String getChildRowIndexs() {
		return this.m_childRowIndexs;
	}

	public void setChildRowIndexs(String rows) {
		this.m_childRowIndexs = rows;
	}
}
