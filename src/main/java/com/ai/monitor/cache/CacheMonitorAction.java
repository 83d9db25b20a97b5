/*
 * Serves a paged grid of cache entries read over RMI, either from one server or from several when
 * allserver is "true", and also deletes selected entries. init must run first, because it copies
 * the TYPE, KEY, rmiurl and allserver request parameters into the fields that count and
 * getGridData read. Both of those methods query the remote caches again on every call. count
 * passes -1 bounds so that it walks every row. The two delete handlers parse a comma-separated
 * list from the request body and call remove on a cache monitor.
 */
package com.ai.monitor.cache;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.CacheData;
import com.ai.appframe2.common.CacheMonitor;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.monitor.AppframeServeItem;
import com.ai.monitor.RMIClientManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CacheMonitorAction extends BaseAction implements
		DBGridDataModelInterface {

	private static final Logger log = Logger.getLogger(CacheMonitorAction.class);
    /**
     * After init, these hold the raw request parameters, so any of them is null when its parameter
     * was absent.
     */
    private String SysConsoleElementType = "";
    private String SysConsoleElementKey = "";
    private String rmiUrl = "";
    private String allserver="";
	public void init(ServletRequest request, DBGFInterface Interface)
			throws Exception {
		SysConsoleElementType = request.getParameter("TYPE");
		SysConsoleElementKey = request.getParameter("KEY");
		rmiUrl = request.getParameter("rmiurl");
		allserver = request.getParameter("allserver");
	}

	@Override
	public int count() throws Exception {
		ArrayList SysOnlineElementLst = new ArrayList();
		// Only the word true, in any letter case, selects the multi-server path; null or any other
		// value queries rmiUrl alone.
		if("true".equalsIgnoreCase(allserver)){
			GetAllSysOnlineElementst(SysOnlineElementLst, -1, -1);
		}
		else{
			GetSysOnlineElementst(SysOnlineElementLst, -1, -1);
		}
		
		return SysOnlineElementLst.size();
	}

	/**
	 * A null url skips the check; a non-null url must appear among the online servers, otherwise
	 * IllegalArgumentException is raised before any remote call.
	 */
	private static void checkRmiUrl(String url) throws Exception {
		if (url != null && !RMIClientManager.isOnlineServer(url)) {
			throw new IllegalArgumentException("unknown rmiurl: " + url);
		}
	}

	/**
	 * Tells whether the 1-based row falls in the page. startRowIndex is 1-based and endRowIndex is
	 * an exclusive 0-based bound, so 1 and 10 cover rows 1 to 10. -1 means the first or last row.
	 */
	private static boolean inPage(int row, int startRowIndex, int endRowIndex) {
		// For example, startRowIndex 11 and endRowIndex 20 let rows 11 to 20 through, while -1 and
		// -1 let every row through, which is how count gets the full total.
		return (startRowIndex == -1 || row >= startRowIndex) && (endRowIndex == -1 || row <= endRowIndex);
	}

	private void GetSysOnlineElementst(ArrayList SysOnlineElementLst,
			int startRowIndex, int endRowIndex) throws Exception {
		checkRmiUrl(rmiUrl);
		CacheMonitor objCacheManager = RMICacheMonitorFactory.getInstance(rmiUrl);
		List CacheObjLst = null;
		CacheObjLst = objCacheManager.query(SysConsoleElementType,SysConsoleElementKey);

		if (CacheObjLst != null) {
			// Paging counts only entries with a non-null object. startRowIndex is 1-based and
			// endRowIndex is an exclusive 0-based bound, so 1 and 10 return the first 10 such rows.
			// -1 means the first or last row.
			int row = 0;
			for (int i = 0; i < CacheObjLst.size(); i++) {
				CacheData objCacheData = (CacheData) CacheObjLst.get(i);
				// Entries with a null object are dropped before paging.
				if (objCacheData.getObj()!=null && inPage(++row, startRowIndex, endRowIndex)){
					DataContainer dataContainer = new DataContainer();
					dataContainer.set("SysConsoleElmnt_TYPE", objCacheData
							.getType());
					dataContainer.set("SysConsoleElmnt_KEY", objCacheData
							.getKey());
					dataContainer.set("SysConsoleElmnt_CODE", objCacheData
							.getObj().toString());
					SysOnlineElementLst.add(dataContainer);
				}
			}
		}
	}

	/*
	 * 查询所有的在线缓存配置信息
	 */
	private void GetAllSysOnlineElementst(ArrayList SysOnlineElementLst,
			int startRowIndex, int endRowIndex) throws Exception {
		AppframeServeItem[] allservers = RMIClientManager.getOnlineServers();
		AppframeServeItem[] servers = new AppframeServeItem[0];
		//ALL 代表查询所有的SERVER
		if(rmiUrl==null||"ALL".equals(rmiUrl)){
			servers = allservers;
		}else{
			for(int i= 0 ;i<allservers.length;i++){
				if(rmiUrl.equals(allservers[i].getJmxRmlUrl())){
					servers = new AppframeServeItem[]{allservers[i]};
				}
			}
		}
		// Rows are numbered across all servers in order, so one page spans them.
		int row = 0;
		for(int n = 0;n<servers.length;n++){
			// A failure on one server prints its message and the loop moves on, so the other
			// servers still add rows; rows that server added before failing stay in the list and
			// keep their place in the numbering.
			try {
				CacheMonitor objCacheManager = RMICacheMonitorFactory.getInstance(servers[n].getJmxRmlUrl());
				List CacheObjLst = null;
				CacheObjLst = objCacheManager.query(SysConsoleElementType,SysConsoleElementKey);
				if (CacheObjLst != null) {
					// Paging is applied to the rows with a non-null object across all servers.
					for (int i = 0; i < CacheObjLst.size(); i++) {
						CacheData objCacheData = (CacheData) CacheObjLst.get(i);
						if (objCacheData.getObj()!=null && inPage(++row, startRowIndex, endRowIndex)){
							DataContainer dataContainer = new DataContainer();
							dataContainer.set("SysConsoleElmnt_SERVERID",servers[n].getName());
							dataContainer.set("SysConsoleElmnt_RMIURL",servers[n].getJmxRmlUrl());
							dataContainer.set("SysConsoleElmnt_TYPE", objCacheData.getType());
							dataContainer.set("SysConsoleElmnt_KEY", objCacheData.getKey());
							dataContainer.set("SysConsoleElmnt_CODE", objCacheData.getObj().toString());
							SysOnlineElementLst.add(dataContainer);
						}
					}
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * Fetches the whole remote list again and filters it in memory; only rows inside the page
	 * become DataContainer objects.
	 */
	public Object getGridData(int startRowIndex, int endRowIndex)
			throws Exception {
		ArrayList SysOnlineElementLst = new ArrayList();
		if("true".equalsIgnoreCase(allserver)){
			GetAllSysOnlineElementst(SysOnlineElementLst, startRowIndex, endRowIndex);
		}
		else{
			GetSysOnlineElementst(SysOnlineElementLst, startRowIndex, endRowIndex);
		}
		
		if(log.isDebugEnabled()){
			log.debug(SysOnlineElementLst);
		}
		// An empty result gives a zero-length array, not null.
		return SysOnlineElementLst
				.toArray(new DataContainer[0]);
	}

	public void delOnlineCache(HttpServletRequest request,HttpServletResponse response)
			throws Exception {
		String CacheObjLst = HttpUtil.getStringFromBufferedReader(request);
		String tmpRmiUrl = request.getParameter("rmiurl");
		// Each comma-separated item is type:key, split at the first ':'.
		String[] CacheObjAr = StringUtils.split(CacheObjLst, ",");
		// The url is checked once before any removal, so an unknown url removes nothing.
		checkRmiUrl(tmpRmiUrl);
        CacheMonitor objCacheManager = RMICacheMonitorFactory.getInstance(tmpRmiUrl);
		// A body of t1:k1,t2:k2 removes key k1 under type t1 and key k2 under type t2. An item
		// with no ':' has no CacheObj[1] and throws ArrayIndexOutOfBoundsException; removals for
		// earlier items have already happened by then.
		for (int i = 0; i < CacheObjAr.length; i++) {
			String[] CacheObj = StringUtils.split(CacheObjAr[i], ":", 2);
				objCacheManager.remove(CacheObj[0], CacheObj[1]);
		}
	}
	/*
	 * 按各条目所带的 rmiurl 在对应服务器中删除缓存
	 */
	public void delAllOnlineCache(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String CacheObjLst = HttpUtil.getStringFromBufferedReader(request);	
		String[] CacheObjAr = StringUtils.split(CacheObjLst, ",");
		for (int i = 0; i < CacheObjAr.length; i++) {
			// Each item, such as t1:k1;url, is checked against the online servers on its own, so
			// one unknown url throws and stops the loop after the earlier items were removed.
			String[] CacheObj = StringUtils.split(CacheObjAr[i], ";");
			//CacheObj[0] 代表 type:key，CacheObj[1] 代表 rmiurl
			String tmpRmiUrl = CacheObj[1];
			checkRmiUrl(tmpRmiUrl);
            CacheMonitor objCacheManager = RMICacheMonitorFactory.getInstance(tmpRmiUrl);
            // Splits at the first ':' only, so a key may contain ':', but neither type nor key can
            // hold ',' or ';' because those split the list first.
            String[] typeKey = StringUtils.split(CacheObj[0], ":", 2);
            objCacheManager.remove(typeKey[0], typeKey[1]);
		}
	}

}
