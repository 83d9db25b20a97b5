/*
 * Declares the remote operations of a server monitor: tree-node queries for server URLs, schedules
 * and statistics, a per-queue schedule lookup that returns ServerInfoBean rows, and calls that
 * create, start, stop and reset queues on a named scheduler. Every method declares both Exception
 * and RemoteException, so callers must handle failures of either kind.
 */
package com.ai.monitor.server.interfaces;

import com.ai.appframe2.util.tree.ITreeNodeValue;
import com.ai.monitor.server.impl.ServerInfoBean;

import java.rmi.RemoteException;
import java.util.HashMap;

/* 
 * 功能　 　：AIServerMonitor Interface
 */
public interface IServerMonitor
{
	public ITreeNodeValue[] getServerUrlInfo(HashMap inputCondition) throws Exception, RemoteException;
    public ITreeNodeValue[] getScheduleUrlInfo(HashMap inputCondition) throws Exception, RemoteException;
    public ServerInfoBean[] getQueueScheduleInfo(String aQueueName) throws Exception, RemoteException;
	
	// new 一个queue到某台机器的scheduler上
	public void createNewQueue(String aSchedulerName, String aQueue) throws Exception, RemoteException;
	
	// 启动scheduler里的queue
    public void startQueue(String serverName, String aSchedulerName) throws Exception, RemoteException;
	
	// 停止scheduler里的queue
    public void stopQueue(String serverName, String aSchedulerName) throws Exception, RemoteException;

    /**
     * Sets the value named by aSetName to aValue for the given scheduler on the given server.
     */
    public void reset(String serverName, String aSchedulerName, String aSetName,Object aValue) throws Exception, RemoteException; 
    public ITreeNodeValue[] getStatInfo(HashMap inputCondition) throws Exception, RemoteException;
    public ITreeNodeValue[] getStatOppInfo(HashMap inputCondition) throws Exception, RemoteException;
}
