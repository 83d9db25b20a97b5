package com.ai.appframe2.common;

import java.io.Serializable;

/**
 * One server (JVM) of the application: its address, application name and JMX addresses.
 * Its string form is "ip:application".
 */
public class JVM implements Serializable {
  private static JVM s_instance = null;

  public String ip;
  public String application;
  public String uuid;
  public String serverName;
  public String jmxRmiUrl;
  public String jmxHttpUrl;

  /**
   * This JVM: the local IP and the application named by the system property
   * appframe.server.name (default "appframe").
   */
  public static synchronized JVM getJVMInstance() {
    if (s_instance == null) {
      JVM jvm = new JVM();
      jvm.ip = Util.getLocalIP();
      jvm.application = System.getProperty("appframe.server.name", "appframe");
      jvm.serverName = jvm.ip + ":" + jvm.application;
      jvm.uuid = jvm.serverName + ":" + ProcessHandle.current().pid();
      s_instance = jvm;
    }
    return s_instance;
  }

  /**
   * Parses "ip:application[:more]".
   */
  public static JVM converStr2JVM(String str) {
    JVM jvm = new JVM();
    String[] parts = str.split(":");
    jvm.ip = parts[0];
    jvm.application = parts.length > 1 ? parts[1] : "";
    jvm.serverName = str;
    jvm.uuid = str;
    return jvm;
  }

  public String toString() {
    return ip + ":" + application;
  }
}
