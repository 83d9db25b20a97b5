/*
 * Serves per-server configuration text from the classpath over JMX. The constructor loads
 * ServerConfigList.xml into a static map of config items keyed by lowercased name, then registers
 * itself as an MBean. For each request, getConfigInfo matches the caller's JVM against that map,
 * from the exact ip:application key down to the "*:*" wildcard. It then either builds a jmx.module
 * document from the item's ports or returns the text of a file found under the item's directory
 * group. Failures come back as strings starting with "ERROR:" rather than as exceptions. The map
 * can also be written back out as XML, and a remote store lists the servers for the name and
 * status reports.
 */
package com.ai.manager;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.JVM;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanHelper;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.util.XmlUtil;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class AppframeConfigManager extends AIMBeanBase {
	private static transient Log log = LogFactory.getLog(AppframeConfigManager.class);
	public final static String S_SERVER_CONFIG_LIST = "ServerConfigList.xml";
	public static String defaultServerName = "default";
	public static String defaultGroupId = "";
	/**
	 * Static and shared by every instance. It is a TreeMap, so createElement emits the items
	 * sorted by key.
	 */
	private static Map serverConfigList = new TreeMap();

	public static void main(String[] args) throws Exception {
		// the program's modules, JMX among them: the servers ask for their config over its RMI connector
		com.ai.appframe2.module.ModuleFactory.initail();
		// The instance is not kept here; the constructor's MBean registration is what exposes it.
		new AppframeConfigManager();
	}

	public AppframeConfigManager() throws Exception {
		// Root config is set up before the list is parsed and before the bean is registered, so
		// registration happens only after the map is filled.
		AIRootConfig.getInstance();

		// Looked up through the context class loader first, then through this class's loader.
		InputStream in = getResourceAsStream(AppframeConfigManager.class, S_SERVER_CONFIG_LIST);
		Element e = XmlUtil.parseXml(in);
		this.initial(e);

		MBeanManager.registerMBean("Appframe:name=ServerConfigList", this);
	}

	public void initial(Element e) {

		List list = e.elements("item");
		for(int i = 0; i < list.size(); i++) {
			// 初始化配置
			ConfigItem item = new ConfigItem((Element) list.get(i));
			// Keys are lowercased so that getConfigItem's lowercased lookups match. An item whose
			// name repeats an earlier one (ignoring case) replaces it.
			serverConfigList.put(item.name.toLowerCase(), item);

		}

	}

	public Element createElement() {
		Element e = XmlUtil.createElement("ServerConfig", "");
		// The root element records defaultServerName alongside one child element per map entry.
		e.addAttribute("defaulitem", defaultServerName);
		Iterator it = serverConfigList.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry me = (Map.Entry) it.next();
			ConfigItem item = (ConfigItem) me.getValue();
			e.add(item.createElement());
		}
		return e;
	}

	public String toString() {
		return XmlUtil.formatElement(this.createElement());
	}

	// 取得服务器列表信息
	public static JVM[] loadAppframeServerInfo() throws Exception {
		return SessionManager.getRemoteDataStore().getAppframeServerInfo();
	}

	// 从读取服务器的信息
	public String getServerInfo() throws Exception {
		return AIRootConfig.fetchServerInfoOfString();
	}

	// 从服务器上读取配置文档
	public String getConfigInfo(String serverName, String configFileName) throws Exception {

		JVM clientJVM = JVM.converStr2JVM(serverName);

		log.info("读取配置信息请求：【" + serverName + ":" + configFileName + "】");
		// 1:根据客户端信息读取定义的组名
		String fileName = null;
		// 1.1:如果是取jmx.module，没有目录的概念

		String result = "";
		// The jmx.module name is matched ignoring case and is not looked up as a file; its content
		// is generated from the matched item's ports.
		if(configFileName.equalsIgnoreCase("jmx.module")) {
			String clientIp = clientJVM.ip;
			ConfigItem item = this.getConfigItem(clientJVM);
			if(item == null) {
				result = "ERROR:ServerConfigList-NoConfigItem 没有匹配的配置项 " + configFileName + " of " + serverName;
			} else {
				result = this.getAppserverJMXConfigInfo(clientIp, serverName, item.rmiport, item.jmxhttpport);
			}
		} else {
			try {
				String groupName = this.getConfigGroup(clientJVM);
				// A blank or "/" group has no directory to search, so it is rejected. When no item
				// matches, the group is defaultGroupId, which is blank here.
				if(groupName.trim().equalsIgnoreCase("/") || groupName.trim().length() == 0) {
					result = "ERROR:ServerConfigList-FileReadError 配置文件目录必须指定，不能是 \"" + groupName + "\" " + serverName + " path = " + groupName;
				} else if(!isRelativeResourceName(configFileName)) {
					result = "ERROR:ServerConfigList-FileReadError 配置文件名称不合法 " + configFileName + " of " + serverName + " path = " + groupName;
				} else {
					String[] dirs = StringUtils.split(groupName, '/');
					StringBuffer buffer = new StringBuffer();
					// 从子目录到顶目录查找该文件
					for(int i = dirs.length - 1; i >= 0; i--) {
						buffer.setLength(0);
						// 构造子目录
						for(int j = 0; j <= i; j++) {
							if(j > 0) {
								buffer.append("/");
							}
							buffer.append(dirs[j]);
						}
						buffer.append("/").append(configFileName);
						String tmpFileName = buffer.toString();
						URL url = Util.getResource(AppframeConfigManager.class, tmpFileName);
						if(url != null) {
							fileName = tmpFileName;
							log.info("读取配置文件成功：" + configFileName + " of " + serverName + " path = " + url.getPath());
							break;
						}
					}

					if(fileName == null) {
						result = "ERROR:ServerConfigList-FileReadError 在AppframeManager上不存在配置文件 " + configFileName + " of " + serverName + " path = " + groupName;

					} else {
						InputStream in = getResourceAsStream(AppframeConfigManager.class, fileName);
						InputStreamReader read = new InputStreamReader(in);
						BufferedReader reader = new BufferedReader(read);
						String line;
						StringBuffer fileBuffer = new StringBuffer();
						try {
							while((line = reader.readLine()) != null) {
								// Lines are rejoined with "\n" whatever the original line endings
								// were. The platform default charset decodes the bytes.
								fileBuffer.append(line).append("\n");
							}
						} finally {
							reader.close();
						}
						result = fileBuffer.toString();
					}
				}
			} catch(Exception ex) {
				result = "ERROR:ServerConfigList-FileReadError 从AppframeManager上读取配置文件" + configFileName + " of " + serverName + " path = " + configFileName + "错误：" + ex.getMessage();
			}
		}

		// Error results are logged at error level; successful content is logged only when debug is
		// on, since it can be a whole file.
		if(result.startsWith("ERROR:")) {
			log.error(result);
		} else {
			if(log.isDebugEnabled()) {
				log.debug(result);
			}
		}
		return result;
	}

	// 生成jmx.module的配置内容
	public String getAppserverJMXConfigInfo(String clientIp, String serverName, int rmiport, int jmxHttpPort) {
		serverName = serverName.substring(clientIp.length() + 1).replace(':', '_');
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"GB2312\"?> \n");
		buffer.append("<module name=\"jmx管理模块\">\n");
		buffer.append("   <initial name=\"com.ai.appframe2.jmx.MBeanManager\">\n");
		buffer.append("       <property name=\"htmlAdaptorPort\" datatype=\"String\" value=\"").append(jmxHttpPort).append("\"/>\n");

		String tmpRmiUrl = "";
		if(rmiport >= 0 && (clientIp != null) && clientIp.trim().length() > 0) {
			tmpRmiUrl = "rmi://" + clientIp + ":" + rmiport + "/appframe_server";
		}
		String tmpHttpUrl = "";
		if(jmxHttpPort >= 0 && (clientIp != null) && clientIp.trim().length() > 0) {
			tmpHttpUrl = "http://" + clientIp + ":" + jmxHttpPort + "/";
		}

		buffer.append("       <property name=\"rmiUrl\" datatype=\"String\" value=\"").append(tmpRmiUrl).append("\"/>\n");
		buffer.append("   </initial>\n");
		buffer.append("</module>\n");
		return buffer.toString();
	}

	public String getConfigGroup(JVM clientJVM) {
		ConfigItem configItem = this.getConfigItem(clientJVM);
		if(configItem == null) {
			return defaultGroupId;
		} else {
			return configItem.value;
		}

	}

	public ConfigItem getConfigItem(JVM clientJVM) {
		String s1 = (clientJVM.ip + ":" + clientJVM.application).toLowerCase();// IP:容器名称
		String s2 = ("*:" + clientJVM.application).toLowerCase();
		String s3 = (clientJVM.ip + ":*").toLowerCase();
		String s4 = "*:*";

		ConfigItem result;
		result = (ConfigItem) serverConfigList.get(s1);
		if(result != null) {
			return result;
		}
		result = (ConfigItem) serverConfigList.get(s2);
		if(result != null) {
			return result;
		}
		result = (ConfigItem) serverConfigList.get(s3);
		if(result != null) {
			return result;
		}
		result = (ConfigItem) serverConfigList.get(s4);
		if(result != null) {
			return result;
		}
		return null;
	}

	public String save2ConfigFile() {
		URL configFileURL = null;
		String tmpFileName;
		try {
			configFileURL = getResource(AppframeConfigManager.class, S_SERVER_CONFIG_LIST);
			FileWriter writer = null;
			// If the list is not on the classpath, it is written to a file of that name relative
			// to the working directory. Otherwise the file behind the resource URL is overwritten.
			if(configFileURL == null) {
				writer = new FileWriter(S_SERVER_CONFIG_LIST);
				tmpFileName = S_SERVER_CONFIG_LIST;
			} else {
				writer = new FileWriter(configFileURL.getFile());
				tmpFileName = configFileURL.getFile();
			}
			XmlUtil.writerXml(writer, this.createElement());
			writer.close();
		} catch(Exception ex) {
			// Reports whichever file the write was aimed at. The exception's stack trace goes to
			// the log; only the message string goes back to the caller.
			String failedFile = (configFileURL == null) ? S_SERVER_CONFIG_LIST : configFileURL.getFile();
			log.error("ERROR:ServerConfigList-Save2ConfigFile 调度信息持久化失败file：" + failedFile + ex.getMessage(), ex);
			return "ERROR:ServerConfigList-Save2ConfigFile 调度信息持久化失败file：" + failedFile;
		}

		return "服务器配置文件清单持久化到文件：" + tmpFileName + "成功";
	}

	public String getConfigFileContent() {
		try {
			StringWriter writer = new StringWriter();
			XmlUtil.writerXml(writer, this.createElement());
			writer.close();
			// The XML is wrapped in a TEXTAREA so that an HTML view shows it as text.
			return "<TEXTAREA rows=\"50\" cols=\"100\">" + writer.getBuffer().toString() + "</TEXTAREA>";
		} catch(Exception ex) {
			return "获取配置文件信息错误：" + ex.getMessage();
		}

	}

	// 列出各服务器的标识及其JMX地址
	public String getAppServerNames() throws Exception {
		StringBuffer buffer = new StringBuffer();
		JVM[] servers = loadAppframeServerInfo();
		for(int i = 0; i < servers.length; i++) {
			buffer.append("【" + servers[i].serverName);
			// A null JMX URL is left out, so each line has the server name plus whichever of the
			// two URLs exist.
			if(servers[i].jmxRmiUrl != null) {
				buffer.append("  " + servers[i].jmxRmiUrl);
			}
			if(servers[i].jmxHttpUrl != null) {
				buffer.append("  " + servers[i].jmxHttpUrl);
			}
			buffer.append("】\n");
		}
		return buffer.toString();

	}

	// 能连上远程MBeanServer即视为服务器在运行
	public static String checkServerStatus() throws Exception {
		StringBuffer buffer = new StringBuffer();
		JVM[] servers = loadAppframeServerInfo();
		for(int i = 0; i < servers.length; i++) {
			boolean isRunning = true;
			try {
				// Any Throwable from the connection attempt counts as not running, including one
				// raised for a null RMI URL.
				MBeanHelper.getRemoteMBeanServer(servers[i].jmxRmiUrl);
			} catch(Throwable e) {
				isRunning = false;
			}
			buffer.append(servers[i].serverName).append(" 运行状态：").append(isRunning).append("\n");
		}
		log.info("服务器状态检查结束！");
		return "<TEXTAREA rows=\"50\" cols=\"100\">" + buffer.toString() + "</TEXTAREA>";

	}

	protected void buildDynamicMBeanInfo() {
		// Both attributes are readable but not writable and are not "is" getters. The operations
		// table declares three actions.
		MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[] { new MBeanAttributeInfo("configFileUrl", "java.lang.String", "获取配置文件的地址", true, false, false),
				new MBeanAttributeInfo("appServerNames", "java.lang.String", "服务器列表", true, false, false), };

		MBeanOperationInfo[] dOperations = new MBeanOperationInfo[] {
				new MBeanOperationInfo("getConfigInfo", "获取服务配置信息", new MBeanParameterInfo[] {
						new MBeanParameterInfo("serverName", "java.lang.String", "服务器名称"),// 服务器上动态设定的名字
						new MBeanParameterInfo("configFileName", "java.lang.String", "配置文件名称") },// 指定的配置文件名称，有可能是jmx.module
						"String", MBeanOperationInfo.ACTION),

				new MBeanOperationInfo("getConfigFileContent", "获取服务配置信息", null, "String", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("checkServerStatus", "检查服务器状态", null, "String", MBeanOperationInfo.ACTION), };

		dMBeanInfo = new MBeanInfo(this.getClass().getName(), "流程调度队列定义", dAttributes, null, dOperations, null);
	}

	public String getConfigFileUrl() {
		URL url = getResource(AppframeConfigManager.class, S_SERVER_CONFIG_LIST);
		if(url == null) {
			// Returns an empty string rather than null when the list is not on the classpath.
			return "";
		} else {
			return url.getFile();
		}
	}

    /**
     * Returns null when neither the context loader nor the class's own loader finds the resource.
     */
    public static InputStream getResourceAsStream(Class aClass,String fileName){
        InputStream result = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
        if (result == null){
           result = aClass.getClassLoader().getResourceAsStream(fileName);
        }
        return result;
    }
	
    private static boolean isRelativeResourceName(String name) {
        if (name == null || name.trim().length() == 0) {
            return false;
        }
        // Splits on both "/" and "\", so "..\x" and "a/../x" are both rejected. A name like "a..b"
        // is allowed, because only a whole segment equal to ".." is refused.
        String[] parts = name.split("[/\\\\]");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().equals("..")) {
                return false;
            }
        }
        return true;
    }

    public static URL getResource(Class aClass,String fileName){
        URL result = Thread.currentThread().getContextClassLoader().getResource(fileName);
        if (result == null){
           result = aClass.getClassLoader().getResource(fileName);
        }
        return result;
    }		
}
