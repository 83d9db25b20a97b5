/*
 * Owns the process's single MBeanServer and starts its JMX access points. The first MBeanManager
 * constructed creates the server and becomes the shared instance, and getInstance, getMBeanServer
 * and the static register, unregister and isExist helpers all go through it. initial() registers
 * this manager and the framework MBeans, and works out the RMI URL and HTTP port from
 * AIRootConfig, picking free ports where 0 is configured. When JMX is open, it binds an RMI
 * connector and starts an HTML adaptor, recording both URLs on the JVM object. It can also
 * schedule periodic registration of the JVM.
 */
package com.ai.appframe2.jmx;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.CacheManager;
import com.ai.appframe2.common.CacheMonitor;
import com.ai.appframe2.common.JVM;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.monitor.LogLevelSetter;
import com.ai.appframe2.monitor.stat.StatManagerFactory;
import com.ai.appframe2.monitor.trace.TraceManagerFactory;
import com.sun.jdmk.comm.HtmlAdaptorServer;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Timer;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MBeanManager extends AIMBeanBase{
	private static transient Log log = LogFactory.getLog(MBeanManager.class);
	/**
	 * volatile makes the double-checked test in getInstance see a fully built instance from other
	 * threads.
	 */
	private static volatile MBeanManager s_instance = null;
	/**
	 * Every instance holds the same server as s_instance, so a second construction never creates
	 * another server.
	 */
	private MBeanServer server = null;

	// 注册定时器
	private Timer registTimer = null;
	
	/**
	 * The first instance (getInstance, or the one the module file creates) makes the server and
	 * becomes the instance; any later one shares that server.
	 */
	public MBeanManager(){
		// Same monitor as getInstance, so testing and setting s_instance cannot interleave across
		// threads.
		synchronized (MBeanManager.class) {
			if (s_instance == null) {
				server = MBeanServerFactory.createMBeanServer();
				s_instance = this;
			} else {
				server = s_instance.server;
			}
		}
	}
	
	/**
	 * 获取MBeanManager的惟一实例。
	 * 
	 * @return MBeanManager的惟一实例
	 */
	public static MBeanManager getInstance() {
		if (s_instance == null) {
			synchronized (MBeanManager.class) {
				if (s_instance == null) {
					// The constructor already stores itself in s_instance, reentering the monitor
					// this thread holds, so this assignment stores the same object again.
					s_instance = new MBeanManager();
				}
			}
		}
		return s_instance;
	}
	
	public void initial(){
        try {
        	//注册自己
        	server.registerMBean(this, new ObjectName("Appframe:name=MBeanManager"));
        	// the framework MBeans that no class of their own registers
        	server.registerMBean(LogLevelSetter.getInstance(), new ObjectName(LogLevelSetter.S_MBEAN_NAME));
        	server.registerMBean(new CacheManagerMBean(), new ObjectName("Appframe:name=CacheManager"));
        	// the statistics (Appframe:name=StatManager) and their persistence
        	((StatManagerFactory) StatManagerFactory.getInstance()).initial();
        	// the traces: loading TraceManagerFactory registers Appframe:name=TraceManager
        	TraceManagerFactory.getTraceIds();
        } catch (Exception registerException) {
          // Any registration failure, such as a name already registered when initial runs twice,
          // aborts initial before ports, connectors and the timer are set up.
          throw new RuntimeException(registerException);
        }
    	
        // 获取配置的端口，如果没有获取到，取一个空置的端口
        int htmlAdaptorPort = AIRootConfig.getInstance().getLocalJmxHttpPort();
        // 0 means no port is configured, so a free local port is used instead.
        if (htmlAdaptorPort == 0) {
          htmlAdaptorPort = Util.getFreeSocketPort();
        }

		// 设置rmi
		String rmiUrl = AIRootConfig.getInstance().getLocalJmxRmiURL();
		if (rmiUrl == null || rmiUrl.equalsIgnoreCase("0")) {
			int port = Util.getFreeSocketPort();

			rmiUrl = "rmi://" + JVM.getJVMInstance().ip + ":" + port
					+ "/appframe_server";
		} 
		else {
			URI uri;
			try {
				uri = new URI(rmiUrl);

				// Only an explicit port 0 is replaced, along with the host, while the scheme and
				// path are kept. A URL with no port (getPort returns -1) is left unchanged.
				if (uri.getPort() == 0) {
					int port = Util.getFreeSocketPort();

					rmiUrl = uri.getScheme() + "://" + JVM.getJVMInstance().ip
							+ ":" + port + uri.getPath();
				}
			} catch (URISyntaxException ex) {
				// A malformed configured URL aborts initial at this point, before the timer is set
				// up.
				throw new RuntimeException(ex);
			}
		}

        if (AIRootConfig.getInstance().isOpenJmx()) {
	        //初始化rmi
	        if(rmiUrl !=null && rmiUrl.trim().length()>0){
	        	try{
	        		URI uri = new URI(rmiUrl);
					// Creates a new registry inside this JVM on the URL's port. If the port is
					// already in use, this fails and the failure is logged below, not thrown.
					Registry registry = LocateRegistry.createRegistry(uri.getPort());
					 
					AIRemoteMBeanServer4RMI remoteServer = new AIRemoteMBeanServer4RMI();
					MBeanManager.registerMBean("Appframe:name=RMIConnector",remoteServer);
					// The path without its leading slash is the bind name, so "/appframe_server"
					// becomes "appframe_server", the name Naming.lookup resolves in
					// MBeanHelper.getRemoteMBeanServer.
					registry.bind(uri.getPath().substring(1), remoteServer);
					
					// Recorded only after the bind succeeds, so a failed RMI setup leaves
					// jmxRmiUrl untouched.
					JVM.getJVMInstance().jmxRmiUrl = rmiUrl;
	        	}catch(Throwable ex){
	        		// Catching Throwable here lets the HTTP adaptor still be attempted when RMI
	        		// setup fails.
	        		log.error("初试化JMX的rmi连接失败：" + ex.getMessage(),ex);
	        	}
	        }
	        
	        //初始化jmx
	        if(htmlAdaptorPort>0){
	        	try{
		          HtmlAdaptorServer adapter = new HtmlAdaptorServer(htmlAdaptorPort);
		          // The port is part of the ObjectName, so adaptors on different ports get
		          // distinct names.
		          server.registerMBean(adapter, new ObjectName("Appframe:name=htmlAdaptor,port=" + htmlAdaptorPort));
		          adapter.start();
		          JVM.getJVMInstance().jmxHttpUrl = "http://" + JVM.getJVMInstance().ip + ":" + htmlAdaptorPort + "/";
	        	}catch(Throwable ex){
	        		log.error("初试化JMX的rmi连接失败：" + ex.getMessage(),ex);
	        	}
	        }
	    }
        
        log.info("JMX: rmi " + JVM.getJVMInstance().jmxRmiUrl + " http " + JVM.getJVMInstance().jmxHttpUrl);
        //如果需要进行注册，开定时器进行注册
        if(AIRootConfig.getInstance().isRegister()){
        	try{
		        registTimer = new Timer();
		        // The first run comes after one second, then one every getRegisterRate() seconds;
		        // for example, a rate of 60 gives a 60000 ms period. A rate of zero or less makes
		        // schedule throw, which is caught and logged.
		        registTimer.schedule(new RegistTimerTask(),1000L,AIRootConfig.getInstance().getRegisterRate()*1000L);
        	}catch(Throwable ex){
        		log.error("向服务器注册失败" + ex.getMessage(),ex);
        	}
        }
	}
	
    public static MBeanServer getMBeanServer(){
    	// Goes through getInstance, so calling this before any construction creates the server,
    	// but initial() is not run.
    	return getInstance().server;
    }
    
    /**
	 * 检查是否存在指定的MBean实例
	 * 
	 * @param aMBeanName
	 *            MBean的名字
	 * @return 如果指定名字的实例存在，返回true，否则返回false
	 */
	public static boolean isExist(String aMBeanName) {
		try {
			// getObjectInstance throws when the name is unknown. That failure, like a malformed
			// name, is turned into false below.
			Object obj = getInstance().server.getObjectInstance(new ObjectName(
					aMBeanName));
			return obj != null;
		} catch (Exception ex) {
			// 如果出现错误表示没有给的对象实例
			return false;
		}
	}

	/**
	 * 在MBeanServer中注册MBean
	 * 
	 * @param aMBeanName
	 *            MBean的名字,将会被转换成javax.management.ObjectName对象
	 * @param aMBean
	 *            MBean实例
	 */
	public static void registerMBean(String aMBeanName, Object aMBean) {
		try {
			// Failures such as a duplicate or malformed name reach the caller wrapped in an
			// unchecked RuntimeException.
			getInstance().server.registerMBean(aMBean, new ObjectName(
					aMBeanName));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 删除已经注册到MBeanServer中的MBean
	 * 
	 * @param aMBeanName
	 *            MBean的名字
	 */
	public static void unRegisterMBean(String aMBeanName) {
		try {
			getInstance().server.unregisterMBean(new ObjectName(aMBeanName));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public String getJmxHttpUrl(){
		return JVM.getJVMInstance().jmxHttpUrl;
	}
	
	public String getJmxRmiUrl(){
		return JVM.getJVMInstance().jmxRmiUrl;
	}

	/**
	 * 构建mbeaninfo
	 * 
	 */
	@Override
	protected void buildDynamicMBeanInfo() {
		// Both attributes are read-only and map to getJmxHttpUrl and getJmxRmiUrl below.
		MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[] {
				new MBeanAttributeInfo("jmxHttpUrl", "String", "jmx http的URL",
						true, // isReadable
						false, // isWritable
						false // isIs
				),
				new MBeanAttributeInfo("jmxRmiUrl", "java.lang.String",
						"jmx的rmi连接串", true, false, false) };

		MBeanOperationInfo[] dOperations = new MBeanOperationInfo[] { new MBeanOperationInfo(
				"checkStatus", "服务器运行状态检查", null, "boolean",
				MBeanOperationInfo.ACTION) };

		dMBeanInfo = new MBeanInfo(this.getClass().getName(),
				"调度队列配置定义", dAttributes, null, dOperations, null);
	}

	/**
	 * The cache manager as the MBean Appframe:name=CacheManager: the CacheMonitor operations,
	 * invoked by name and arguments as the console calls them (RMICacheMonitor).
	 */
	private static class CacheManagerMBean extends AIMBeanBase {
		public Object invoke(String operationName, Object[] parameterArray, String[] signature)
				throws MBeanException, ReflectionException {
			// The call is dispatched by name and runtime argument types through MBeanHelper, so
			// signature is not used to choose the method.
			return MBeanHelper.invoke(ServiceManager.getCacheManager(), operationName, parameterArray, signature);
		}

		protected void buildDynamicMBeanInfo() {
			// getMethods on an interface returns its public methods, inherited ones included, and
			// each becomes one operation described by reflection. Overloads therefore appear as
			// several operations with the same name.
			Method[] methods = CacheMonitor.class.getMethods();
			MBeanOperationInfo[] dOperations = new MBeanOperationInfo[methods.length];
			for (int i = 0; i < methods.length; i++) {
				dOperations[i] = new MBeanOperationInfo(methods[i].getName(), methods[i]);
			}
			// The info reports CacheManager's class name rather than this class, with no
			// attributes.
			dMBeanInfo = new MBeanInfo(CacheManager.class.getName(), "缓存管理", null, null, dOperations, null);
		}
	}
}
