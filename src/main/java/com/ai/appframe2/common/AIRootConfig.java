package com.ai.appframe2.common;

import com.ai.appframe2.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * The root configuration, AIRootConfig.xml on the classpath root:
 * <pre>
 * &lt;AIRootConfig&gt;
 *   &lt;server id="unique server id"/&gt;
 *   &lt;jmx open="true" http-port="0" rmi-url="0"/&gt;   (0: a free port)
 *   &lt;register open="false" rate="60"/&gt;            (rate in seconds)
 *   &lt;serverinfo file="server list file"/&gt;
 *   &lt;modules&gt;&lt;module file="x.module"/&gt;...&lt;/modules&gt;
 *   &lt;configkinds&gt;&lt;kind name="app-db-limit" file="f.xml"/&gt;...&lt;/configkinds&gt;
 * &lt;/AIRootConfig&gt;
 * </pre>
 * Every other config file is read by name through getConfigInfo.
 */
public class AIRootConfig {
  private static transient Log log = LogFactory.getLog(AIRootConfig.class);

  public static final String ROOT_CONFIG_FILE = "AIRootConfig.xml";

  private static AIRootConfig s_instance = null;

  private String uniqueServerId;
  private boolean openJmx;
  private int localJmxHttpPort;
  private String localJmxRmiURL;
  private boolean register;
  private long registerRate;
  private String serverInfoFile;
  private String[] moduleFiles;
  private Map configKinds = new HashMap();

  private AIRootConfig(Element root) {
    Element e = root.element("server");
    uniqueServerId = e == null ? null : e.attributeValue("id");
    if (uniqueServerId == null || uniqueServerId.trim().length() == 0) {
      uniqueServerId = JVM.getJVMInstance().application;
    }
    e = root.element("jmx");
    openJmx = e != null && "true".equalsIgnoreCase(e.attributeValue("open"));
    localJmxHttpPort = e == null || e.attributeValue("http-port") == null ? 0
        : Integer.parseInt(e.attributeValue("http-port").trim());
    localJmxRmiURL = e == null ? null : e.attributeValue("rmi-url");
    e = root.element("register");
    register = e != null && "true".equalsIgnoreCase(e.attributeValue("open"));
    registerRate = e == null || e.attributeValue("rate") == null ? 60
        : Long.parseLong(e.attributeValue("rate").trim());
    e = root.element("serverinfo");
    serverInfoFile = e == null ? null : e.attributeValue("file");
    List files = new ArrayList();
    e = root.element("modules");
    if (e != null) {
      for (Iterator it = e.elements("module").iterator(); it.hasNext();) {
        files.add(((Element) it.next()).attributeValue("file").trim());
      }
    }
    moduleFiles = (String[]) files.toArray(new String[0]);
    e = root.element("configkinds");
    if (e != null) {
      for (Iterator it = e.elements("kind").iterator(); it.hasNext();) {
        Element k = (Element) it.next();
        configKinds.put(k.attributeValue("name"), k.attributeValue("file"));
      }
    }
  }

  /**
   * The configuration read once from AIRootConfig.xml.
   */
  public static synchronized AIRootConfig getInstance() {
    if (s_instance == null) {
      try {
        InputStream in = getConfigInfo(ROOT_CONFIG_FILE);
        if (in == null) {
          throw new Exception("没有找到配置文件：" + ROOT_CONFIG_FILE);
        }
        try {
          s_instance = new AIRootConfig(XmlUtil.parseXml(in));
        } finally {
          in.close();
        }
      } catch (RuntimeException ex) {
        throw ex;
      } catch (Exception ex) {
        throw new RuntimeException(ex.getMessage(), ex);
      }
    }
    return s_instance;
  }

  /**
   * The named config file from the classpath root, or null when it is absent.
   */
  public static InputStream getConfigInfo(String fileName) throws Exception {
    InputStream in = Util.getResourceAsStream(AIRootConfig.class, fileName);
    if (in == null) {
      log.error("没有找到配置文件：" + fileName);
    }
    return in;
  }

  /**
   * The server list (&lt;servers&gt;&lt;server servername rmiurl httpurl/&gt;...), or null when
   * none is configured.
   */
  public static InputStream getServerInfo() throws Exception {
    String file = getInstance().serverInfoFile;
    if (file == null || file.trim().length() == 0) {
      return null;
    }
    return getConfigInfo(file.trim());
  }

  public static String fetchServerInfoOfString() throws Exception {
    InputStream in = getServerInfo();
    if (in == null) {
      return null;
    }
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
        out.write(buf, 0, n);
      }
      return out.toString("UTF-8");
    } finally {
      in.close();
    }
  }

  public String getUniqueServerId() {
    return uniqueServerId;
  }

  public boolean isOpenJmx() {
    return openJmx;
  }

  public int getLocalJmxHttpPort() {
    return localJmxHttpPort;
  }

  public String getLocalJmxRmiURL() {
    return localJmxRmiURL;
  }

  public boolean isRegister() {
    return register;
  }

  public long getRegisterRate() {
    return registerRate;
  }

  /**
   * The module files ModuleFactory starts, in their configured order.
   */
  public String[] getModuleFiles() {
    return moduleFiles;
  }

  /**
   * The file of a named config kind (ProConfigManager), or null when the kind is not listed.
   */
  public String getConfigKindFile(String kind) {
    return (String) configKinds.get(kind);
  }

  /**
   * Announces this JVM to the server list. There is no central manager in this build, so the
   * JVM is only logged.
   */
  public void register(JVM jvm) throws Exception {
    if (log.isDebugEnabled()) {
      log.debug("register " + jvm);
    }
  }
}
