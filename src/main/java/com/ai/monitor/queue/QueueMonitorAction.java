/*
 * Builds grid rows describing the queues reported by one or more servers, and forwards start or
 * stop commands to named queues. init must run first: it chooses servers from the "rmiurl" request
 * parameter, asks RMIQueueFactory for each server's queues, and copies each queue's properties
 * into a DataContainer kept in queueList. count and getGridData then read that same list.
 * startQueue and stopQueue work on their own: they parse the request body and make one invokeMBean
 * call per entry.
 */
package com.ai.monitor.queue;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.queue.IQueue;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.monitor.AppframeServeItem;
import com.ai.monitor.RMIClientManager;
import com.ai.monitor.RMIQueueFactory;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 队列监控action
 */
public class QueueMonitorAction extends BaseAction implements DBGridDataModelInterface  {
	/**
	 * Per-instance row store filled by init; it is cleared at the start of each init so rows never
	 * pile up across requests.
	 */
	private List queueList=new ArrayList();

	public int count() throws Exception {
		return queueList.size();
	}

	public Object getGridData(int startRowIndex, int endRowIndex)
			throws Exception {
		// startRowIndex and endRowIndex are not used, so every row built by init is returned at
		// once.
		return queueList.toArray(new DataContainer[queueList.size()]);
	}

	public void init(ServletRequest request, DBGFInterface pInterface) throws Exception {
		queueList.clear();
		String rmiUrl=request.getParameter("rmiurl");
		AppframeServeItem[] allservers=RMIClientManager.getOnlineServers();
		AppframeServeItem[] servers=new AppframeServeItem[0];
		// A missing parameter or "ALL" selects every server from getOnlineServers. An empty string
		// selects only this JVM. Any other value selects the server whose JMX URL equals it.
		if(rmiUrl!=null&&!"ALL".equals(rmiUrl)){
			if("".equals(rmiUrl)){
				//主机地址为空代表本机
				AppframeServeItem localserver=new AppframeServeItem();
				localserver.setHostName("localhost");
				localserver.setJmxRmlUrl("");
				servers=new AppframeServeItem[]{localserver};
			}else{
				// If several servers share the URL, the last match wins; if none match, servers
				// stays empty and the grid has no rows.
				for(int i=0;i<allservers.length;i++){
					if(rmiUrl.equals(allservers[i].getJmxRmlUrl())){
						servers=new AppframeServeItem[]{allservers[i]};
					}
				}
			}
		}else{
			servers=allservers;
		}
		for(int i=0;i<servers.length;i++){
			// A failure on one server is printed and that server is skipped. Rows already added
			// for its earlier queues stay in the list, and later servers are still read.
			try{
				IQueue[] queues=RMIQueueFactory.getInstances(servers[i].getJmxRmlUrl());
				for(int j=0;j<queues.length;j++){
					DataContainer dc=new DataContainer();
					dc.set("SysConsoleElmnt_SERVERID", servers[i].getName());
					dc.set("SysConsoleElmnt_RMIURL", servers[i].getJmxRmlUrl());
					dc.set("QueueId", queues[j].getBeanName());
					dc.set("ScheduleServerId", queues[j].getScheduleServerId());
					dc.set("TaskTypeName", queues[j].getTaskTypeName());
					dc.set("StartTime", queues[j].getStartTime());
					dc.set("ScheduleInfo", queues[j].getScheduleInfo());
					// Numeric queue properties are stored as strings.
					dc.set("DealThreadNum", String.valueOf(queues[j].getDealThreadNum()));
					dc.set("EachFetchNum", String.valueOf(queues[j].getEachFetchNum()));
					dc.set("ExecuteNum", String.valueOf(queues[j].getExecuteNum()));
					dc.set("SleepTime", String.valueOf(queues[j].getSleepTime()));
					dc.set("ScheduleState", queues[j].getScheduleState());
					dc.set("Trace", String.valueOf(queues[j].getTrace()));
					dc.set("ImplmentClassName", queues[j].getImplmentClassName());
					queueList.add(dc);
				}
			}catch(Exception e){
				System.out.println(e);
			}
		}
	}
	/**
	 * The body is "bean;rmiurl,..."; a row of this JVM has a blank rmiurl ("bean;").
	 */
	public void startQueue(HttpServletRequest request,HttpServletResponse response) throws Exception{
		String queuesStr=HttpUtil.getStringFromBufferedReader(request);	
		// split(",") drops trailing empty pieces, but empty pieces in the middle (as in
		// "a;u,,b;u") survive, hence the check below.
		String[] queues=queuesStr.split(",");
		for(int i=0;i<queues.length;i++){
			if(!"".equals(queues[i])){
				// The -1 limit keeps a trailing empty field, so "q1;" yields ["q1", ""]; without
				// it the array would have one element and index 1 would throw.
				String[] queueInfo=queues[i].split(";",-1);
				// The URL (second field) comes first in the call and the bean name second; every
				// non-empty entry must contain a ';'.
				RMIClientManager.invokeMBean(queueInfo[1], queueInfo[0],"startSchedule", null, null);
			}
		}
	}

	/**
	 * Same body format and parsing as startQueue, but invokes "stopSchedule" on each listed bean.
	 */
	public void stopQueue(HttpServletRequest request,HttpServletResponse response) throws Exception{
		String queuesStr=HttpUtil.getStringFromBufferedReader(request);	
		String[] queues=queuesStr.split(",");
		for(int i=0;i<queues.length;i++){
			if(!"".equals(queues[i])){
				String[] queueInfo=queues[i].split(";",-1);
				RMIClientManager.invokeMBean(queueInfo[1], queueInfo[0],"stopSchedule", null, null);
			}
		}
	}
}
