/*
 * Answers the monitoring view's queries and turns the results into HTML fragments for display.
 * Paged lists and counts are delegated to MonitorDataEngine. The detail query reads all matching
 * rows itself on the MONITOR connection, arranges them as a call tree and rewrites four display
 * fields with icons. Row text goes through escapeHtml before it is wrapped in markup, so stored
 * characters such as < or & show as text. The returned beans are changed in place, so afterwards
 * they hold display strings rather than stored values.
 */
package com.ai.monitor.trace.dbpersistence;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.util.SortTreeNode;
import com.ai.monitor.trace.MonitorDataQuery;

import java.sql.Connection;
import java.util.Map;

public class MonitorDataQueryImpl implements MonitorDataQuery {

	public MonitorDataQueryImpl() {
	}

	/**
	 * The sixth argument is always false whatever retrieveChild says, and childRetrieveBeanNames
	 * is not used. Only the first row's start time is escaped and wrapped in a no-wrap span; the
	 * other rows come back unchanged, and an empty or null result is returned as it is.
	 */
	public IMonitorDataValue[] getMonitorData(String[] columns, String where,
			Map bindParams, int startNum, int endNum, boolean retrieveChild,
			String[] childRetrieveBeanNames) throws Exception {
		IMonitorDataValue[] result = MonitorDataEngine.getBeans(columns, where,
				bindParams, startNum, endNum, false);

		if (result != null && result.length > 0) {
			String startTime = escapeHtml(result[0].getStarttime());
			startTime = "<span style='white-space:nowrap'>" + startTime
					+ "</span>";
			result[0].setStarttime(startTime);
		}

		return result;
	}

	/**
	 * Counts with the same where clause and bind map through MonitorDataEngine;
	 * childRetrieveBeanNames is not used.
	 */
	public int getMonitorDataCount(String where, Map parameter,
			String[] childRetrieveBeanNames) throws Exception {
		return MonitorDataEngine.getBeansCount(where, parameter);
	}

	/**
	 * Loads every row matching where from the MONITOR connection, with no bind values and no
	 * paging, so bindParams and the range are ignored. Outside a transaction it opens its own, as
	 * the other two queries do. Any failure is printed and returns null instead of throwing.
	 */
	public IMonitorDataValue[] getMonitorDataDetail(String[] columns,
			String where, Map bindParams, int startNum, int endNum,
			boolean retrieveChild, String[] childRetrieveBeanNames)
			throws Exception {
		Connection conn = null;
		// Remembers whether a transaction was already open, so finally rolls back only one started
		// here; the method only reads, so the rollback just ends that transaction.
		boolean isStart = ServiceManager.getSession().isStartTransaction();
		if (!isStart)
			ServiceManager.getSession().startTransaction();
		try {
			conn = ServiceManager.getSession().getConnection("MONITOR");

			MonitorDataTreeBean[] list = (MonitorDataTreeBean[]) ServiceManager
					.getDataStore()
					.retrieve(
							conn, // 数据库连接值
							MonitorDataTreeBean.class, // 容器类名
							MonitorDataTreeBean.getObjectTypeStatic(), // ObjectType值
							null, // 返回属性的列表
							where, // where语句
							null, // where语句中，？的值
							-1, // 返回记录的起始位置
							-1, // 返回记录的结束位置
							true,
							false,
							null);
			// SortTreeNode.buildTree links rows through MonitorDataTreeBean's getId and
			// getParentId, that is call id and parent call id, and the array comes back in the
			// order the tree gives.
			MonitorDataTreeBean[] result = (MonitorDataTreeBean[]) SortTreeNode
					.buildTree(list).toArrayOfData(new MonitorDataTreeBean[0]);

			for (int i = 0; i < result.length; i++) {
				String statement = "<img src='house.gif'/>"
						+ escapeHtml(result[i].getStatementString());
				String startTime = "<img src='clock.gif'/>"
						+ escapeHtml(result[i].getStarttime());
				String serverIp = "<img src='computer.gif'/>"
						+ escapeHtml(result[i].getServerIp());
				String executeTime = "<img src='bell.gif'/>"
						+ escapeHtml(result[i].getExectime()) + "(ms)";

				// Only the first row in tree order also gets its four fields wrapped in no-wrap
				// spans.
				if (i == 0) {
					statement = "<span style='white-space:nowrap'>" + statement
							+ "</span>";
					startTime = "<span style='white-space:nowrap'>" + startTime
							+ "</span>";
					serverIp = "<span style='white-space:nowrap'>" + serverIp
							+ "</span>";
					executeTime = "<span style='white-space:nowrap'>"
							+ executeTime + "</span>";
				}

				result[i].setStatementString(statement);
				result[i].setStarttime(startTime);
				result[i].setServerIp(serverIp);
				result[i].setExectime(executeTime);
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		} finally {
			if (conn != null)
				conn.close();
			if (!isStart)
				ServiceManager.getSession().rollbackTransaction();
		}
	}

	/**
	 * String.valueOf turns null into "null", so a missing field shows that text instead of
	 * failing. For example a<b&'c' becomes a&lt;b&amp;&#39;c&#39;.
	 */
	private static String escapeHtml(String value) {
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
