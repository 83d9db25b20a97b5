/*
 * Provides JMX access either to the MBean server of this JVM or to remote servers over RMI, and
 * keeps one remote connection per RMI URL in a map obtained from the cache manager. getMBeanServer
 * pings a cached connection before returning it and evicts it if the ping fails. It opens a new
 * connection under S_LOCK only for URLs listed in the server configuration. getAttribute,
 * invokeMBean and getMBeanInfo send a call through that connection when a URL is given, and to
 * MBeanManager's server when the URL is null or blank. The server list is parsed from
 * AIRootConfig's server info in two ways: into a list loaded at class initialization, which
 * getMBeanServers reads, and afresh on every getOnlineServers call, which isOnlineServer uses.
 */
package com.ai.monitor;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.jmx.MBeanHelper;
import com.ai.appframe2.jmx.MBeanManager;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RMIClientManager{
	private static transient Log log = LogFactory.getLog(RMIClientManager.class);
	/**
	 * Guards only the creation of new connections; cache lookups, pings and removals run without
	 * it.
	 */
	final static Object S_LOCK=new Object();
	/**
	 * Keyed by the RMI URL string exactly as passed in, so two spellings of one server's URL get
	 * separate entries.
	 */
	final static Map S_RMI_CLIENTS=ServiceManager.getCacheManager().getMap("com.ai.monitor.RMIClientManager.S_RMI_CLIENTS");

	public static AIRemoteMBeanServer getMBeanServer(String rmiUrl){
		AIRemoteMBeanServer rmiConn=(AIRemoteMBeanServer)S_RMI_CLIENTS.get(rmiUrl);
		// A connection that fails the ping is removed from the cache, and rmiConn is set to null
		// so the locked block below opens a new one.
		if (rmiConn!=null && !pingMBeanServer(rmiConn)){
			removeMBeanServer(rmiUrl);
			rmiConn=null;
		}
		if (rmiConn==null){
			synchronized(S_LOCK){
				// Read again under the lock so that two threads which both missed the cache create
				// only one connection for the URL.
				rmiConn=(AIRemoteMBeanServer)S_RMI_CLIENTS.get(rmiUrl);
				if (rmiConn==null){
					// Only the servers of the server list are connected to.
					if (!isOnlineServer(rmiUrl)){
						throw new IllegalArgumentException("unknown rmiurl: " + rmiUrl);
					}
					rmiConn=MBeanHelper.getRemoteMBeanServer(rmiUrl);
					S_RMI_CLIENTS.put(rmiUrl,rmiConn);
				}
			}
		}
		return rmiConn;
	}


	/**
	 * 获取属性信息
	 * @param rmiUrl
	 * @param mBeanName
	 * @param attrName
	 * @return
	 * @throws Exception
	 */
	public static Object getAttribute(String rmiUrl,String mBeanName,String attrName) throws Exception{
		javax.management.ObjectName objectName=new javax.management.ObjectName(mBeanName);
		// A null URL, or one such as "  " that trims to length 0, selects the local MBean server;
		// the ObjectName is built first, so a malformed name throws before either server is
		// touched.
		if (rmiUrl==null||rmiUrl.trim().length()==0){
			if (MBeanManager.getMBeanServer().isRegistered(objectName)){
				return MBeanManager.getMBeanServer().getAttribute(objectName,attrName);
			}else{
				throw new javax.management.InstanceNotFoundException("没有注册："+mBeanName);
			}
		}
		AIRemoteMBeanServer rmiConn =getMBeanServer(rmiUrl);
		if(rmiConn==null){
			throw new javax.management.InstanceNotFoundException("没有找到服务器："+rmiUrl);
		}
		// Checking registration first turns an unknown bean into InstanceNotFoundException naming
		// the bean, the same exception the local branch throws.
		if (rmiConn.isRegistered(objectName)){
			return rmiConn.getAttribute(objectName,attrName);
		}else{
			throw new javax.management.InstanceNotFoundException("没有注册："+mBeanName);
		}
	}

	/**
	 * 执行方法
	 * @param rmiUrl
	 * @param mBeanName
	 * @param functionName
	 * @param objectArray
	 * @param stringArray
	 * @return
	 * @throws Exception
	 */
	public static Object invokeMBean(String rmiUrl, String mBeanName, String functionName, Object[] objectArray, String[] stringArray) throws Exception{
		javax.management.ObjectName objectName=new javax.management.ObjectName(mBeanName);
		if (rmiUrl==null||rmiUrl.trim().length()==0){
			if (MBeanManager.getMBeanServer().isRegistered(objectName)){
				// Uses the same local-or-remote routing as getAttribute; objectArray and
				// stringArray are passed unchanged as the operation's arguments and signature.
				return MBeanManager.getMBeanServer().invoke(objectName,functionName,objectArray,stringArray);
			}else{
				throw new javax.management.InstanceNotFoundException("没有注册："+mBeanName);
			}
		}
		AIRemoteMBeanServer rmiConn =getMBeanServer(rmiUrl);
		if (rmiConn==null){
			throw new javax.management.InstanceNotFoundException("没有找到服务器："+rmiUrl);
		}
		if (rmiConn.isRegistered(objectName)){
			return rmiConn.invoke(objectName,functionName,objectArray,stringArray);
		}else{
			throw new javax.management.InstanceNotFoundException("没有注册："+mBeanName);
		}
	}

	/**
	 * 获取MBean的类别信息
	 * @param rmiUrl
	 * @param mBeanName
	 * @return
	 */
	public static javax.management.MBeanInfo getMBeanInfo(String rmiUrl, String mBeanName){
		// Stays null when the bean is not registered or when any step throws, for example when
		// getMBeanServer rejects a URL missing from the server list, so callers get null instead
		// of an exception.
		javax.management.MBeanInfo result=null;
		try {
			javax.management.ObjectName objectName=new javax.management.ObjectName(mBeanName);
			//get from local server
			if (rmiUrl==null||rmiUrl.trim().length()==0){
				if (MBeanManager.getMBeanServer().isRegistered(objectName)){
					result = MBeanManager.getMBeanServer().getMBeanInfo(objectName);
				}
				return result;
			}
			AIRemoteMBeanServer rmiConn = getMBeanServer(rmiUrl);
			if (rmiConn.isRegistered(objectName)){
				result= rmiConn.getMBeanInfo(objectName);
			}
		} catch(Exception ex) {
			log.error(ex.getCause(),ex);
		}
		return result;
	}

	/**
	 * 测试是不是存活着
	 * @param rmiConn
	 * @return
	 */
	public static boolean pingMBeanServer(AIRemoteMBeanServer rmiConn){
		try {
			// Any Throwable raised by the remote call, whether a connection failure or a runtime
			// error, is reported as not alive.
			return rmiConn.isAlive();
		} catch (Throwable e) {
			return false;
		}
	}

	public static void removeMBeanServer(String rmiUrl){
		// Only drops the cache entry; nothing here closes the connection object.
		S_RMI_CLIENTS.remove(rmiUrl);
	}

	/**
	 * Declared above the static block, so the list already exists when that block fills it; it
	 * holds the servers read at class initialization or at the last reload.
	 */
	private static final java.util.List m_appframeServers = java.util.Collections.synchronizedList(new java.util.ArrayList());
	 /**
	  * static initialization, load configuration information
	  */
	static{
		loadAppframeServerItems();
	}

	/**
	 * Synchronized on the class, so two reloads cannot interleave their clear and add steps.
	 */
	public static synchronized void loadAppframeServerItems(){
		try {
			java.io.InputStream in = com.ai.appframe2.common.AIRootConfig.getServerInfo();
			org.dom4j.Element root=com.ai.appframe2.util.XmlUtil.parseXml(in);
			java.util.List l=root.elements("server");
			// Runs only after the configuration has been read and parsed, so a read or parse
			// failure keeps the previous list; a failure inside the loop leaves the list partly
			// filled.
			m_appframeServers.clear();
			for (int i=0;i<l.size();i++){
				org.dom4j.Element e=(org.dom4j.Element)l.get(i);
				AppframeServeItem server = new AppframeServeItem();
				server.setName(e.attributeValue("servername"));
				server.setJmxRmlUrl(e.attributeValue("rmiurl"));
				server.setJmxHttpUrl(e.attributeValue("httpurl"));
				m_appframeServers.add(server);
			}
		} catch(Throwable e) {
			log.error(e);
		}
	}

	/** Whether the URL is the JMX RMI URL of a server of the server list. */
	public static boolean isOnlineServer(String rmiUrl){
		// Reads the configuration afresh, so a server added there is accepted without reloading
		// the cached list.
		AppframeServeItem[] servers=getOnlineServers();
		for (int i = 0; i < servers.length; i++) {
			// Exact string match against each server's rmiurl attribute; a server without that
			// attribute has null and never matches, and a null rmiUrl throws NullPointerException.
			if (rmiUrl.equals(servers[i].getJmxRmlUrl())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * reads the server list from the configuration on every call
	 * @return
	 */
	public static AppframeServeItem[] getOnlineServers(){
		java.util.List serversList=new java.util.ArrayList();
		try {
			java.io.InputStream in = com.ai.appframe2.common.AIRootConfig.getServerInfo();
			org.dom4j.Element root=com.ai.appframe2.util.XmlUtil.parseXml(in);
			java.util.List l=root.elements("server");
			for (int i = 0; i < l.size(); i++) {
				org.dom4j.Element e = (org.dom4j.Element) l.get(i);
				AppframeServeItem server=new AppframeServeItem();
				server.setName(e.attributeValue("servername"));
				server.setJmxRmlUrl(e.attributeValue("rmiurl"));
				server.setJmxHttpUrl(e.attributeValue("httpurl"));
				serversList.add(server);
			}
		} catch (Throwable e) {
			log.error(e);
		}
		// After a failure the servers parsed so far are still returned, possibly none.
		return (AppframeServeItem[])serversList.toArray(new AppframeServeItem[serversList.size()]);
	}

	/**
	 * obtain all of JMX connection URL from configuration file
	 * @return
	 */
	public static String[] getMBeanServers(){
		// Reads the cached list, not the configuration, so the result can differ from
		// getOnlineServers; the array keeps the list's order and holds null for a server that has
		// no rmiurl attribute.
		AppframeServeItem[] list=(AppframeServeItem[]) m_appframeServers.toArray(new AppframeServeItem[0]);
		String[] result=new String[list.length];
		for (int i=0;i<list.length;i++){
			result[i]=list[i].getJmxRmlUrl();
		}
		return result;
	}
}
