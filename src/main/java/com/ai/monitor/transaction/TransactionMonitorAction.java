/*
 * Web action that fills a data grid with open transactions from one server, all servers or the
 * local JVM, and handles rollback requests posted from the page. init must run first, since it
 * fills the shared dcs field that getGridData and count read. The two rollback handlers read the
 * request body and check each server URL against the online server list. They then delegate to
 * RMITransactionMonitorFactory.
 */
package com.ai.monitor.transaction;

import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.monitor.AppframeServeItem;
import com.ai.monitor.RMIClientManager;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TransactionMonitorAction extends BaseAction implements
		DBGridDataModelInterface {

	/**
	 * Rows gathered by the last init call; null until init runs.
	 */
	DataContainerInterface[] dcs = null;

	public void init(ServletRequest request, DBGFInterface pInterface)
			throws Exception {

		String rmiUrl = HttpUtil.getParameter(request, "rmiurl");
		AppframeServeItem[] allservers = RMIClientManager.getOnlineServers();
		AppframeServeItem[] servers = new AppframeServeItem[0];
		// A null URL or "ALL" picks every online server. An empty URL picks a local pseudo-server
		// whose empty URL makes the factory call the local MBean. Any other URL must match an
		// online server; if none matches, the list stays empty and the grid shows no rows.
		if (rmiUrl == null || "ALL".equals(rmiUrl)) {
			servers = allservers;
		} else if ("".equals(rmiUrl)) {
			AppframeServeItem localserver = new AppframeServeItem();
			localserver.setHostName("localhost");
			localserver.setJmxRmlUrl("");
			servers = new AppframeServeItem[] { localserver };
		} else {
			for (int i = 0; i < allservers.length; i++) {
				// If several servers share the URL, the last match wins.
				if (rmiUrl.equals(allservers[i].getJmxRmlUrl())) {
					servers = new AppframeServeItem[] { allservers[i] };
				}
			}
		}
		dcs = new DataContainerInterface[0];
		// Each server's rows are appended by growing the array; for example, 2 rows then 3 rows
		// give 5. A server that throws is printed and skipped, so the other servers still appear.
		for (int n = 0; n < servers.length; n++) {
			try {
				DataContainerInterface[] tmp = RMITransactionMonitorFactory
						.getOpenTransaction(servers[n].getJmxRmlUrl());
				DataContainerInterface[] olddcs = dcs;
				dcs = new DataContainerInterface[dcs.length + tmp.length];
				System.arraycopy(olddcs, 0, dcs, 0, olddcs.length);
				System.arraycopy(tmp, 0, dcs, olddcs.length, tmp.length);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	public Object getGridData(int startRowIndex, int endRowIndex)
			throws Exception {
		// The row indices are ignored; all rows are returned at once.
		return dcs;
	}

	public int count() throws Exception {
		return dcs.length;
	}

	/**
	 * 回滚事务
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void rollBackTransaction(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String rmiUrl = HttpUtil.getParameter(request, "rmiurl");
		String conList = HttpUtil.getStringFromBufferedReader(request);
		// The URL is checked before any rollback; an empty URL passes and means the local JVM.
		checkServerUrl(rmiUrl);
		RMITransactionMonitorFactory.forceRollbackTransaction(rmiUrl, conList);
	}

	/**
	 * A blank URL is accepted as local; any other URL must equal an online server's URL, or
	 * IllegalArgumentException is thrown.
	 */
	private static void checkServerUrl(String rmiUrl) throws Exception {
		if (rmiUrl == null || rmiUrl.trim().length() == 0) {
			return;
		}
		AppframeServeItem[] allservers = RMIClientManager.getOnlineServers();
		for (int i = 0; allservers != null && i < allservers.length; i++) {
			if (rmiUrl.equals(allservers[i].getJmxRmlUrl())) {
				return;
			}
		}
		throw new IllegalArgumentException("Unknown server: " + rmiUrl);
	}

	/**
	 * 全部回滚
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void allRollBackTransaction(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String conList = HttpUtil.getStringFromBufferedReader(request);
		// The body holds comma-separated "connid;rmiurl" entries. Splitting with -1 keeps a
		// trailing empty URL, so "42;" gives ["42", ""] and rolls back locally. An entry without
		// ";" has no index 1 and throws ArrayIndexOutOfBoundsException.
		String[] conns = conList.split(",");
		for (int i = 0; i < conns.length; i++) {
			if (!"".equals(conns[i])) {
				String[] connAndrmi = conns[i].split(";", -1);
				// An unknown server throws here and stops the loop, while earlier entries have
				// already been rolled back.
				checkServerUrl(connAndrmi[1]);
				RMITransactionMonitorFactory.forceRollbackTransaction(
						connAndrmi[1], connAndrmi[0]);
			}
		}

	}
}
