package com.ai.appframe2.common;

import com.ai.appframe2.util.StringUtils;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers: classpath resources, loggers, the local address, free ports and SQL text.
 */
public class Util {
  /**
   * A resource by its path from the classpath root ("a/b/X.ds"), looked up through the context
   * class loader first, then the given class's loader.
   */
  public static URL getResource(Class cls, String name) {
    if (name.startsWith("/")) {
      name = name.substring(1);
    }
    URL url = null;
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    if (cl != null) {
      url = cl.getResource(name);
    }
    if (url == null && cls != null && cls.getClassLoader() != null) {
      url = cls.getClassLoader().getResource(name);
    }
    return url;
  }

  public static InputStream getResourceAsStream(Class cls, String name) throws Exception {
    URL url = getResource(cls, name);
    return url == null ? null : url.openStream();
  }

  public static Log getLogger(Class cls) {
    return LogFactory.getLog(cls);
  }

  public static Log getLogger(String name) {
    return LogFactory.getLog(name);
  }

  public static String getLocalIP() {
    try {
      return InetAddress.getLocalHost().getHostAddress();
    } catch (Exception ex) {
      return "127.0.0.1";
    }
  }

  public static int getFreeSocketPort() {
    try {
      ServerSocket s = new ServerSocket(0);
      int port = s.getLocalPort();
      s.close();
      return port;
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  public static Timestamp getSysDate() {
    return new Timestamp(System.currentTimeMillis());
  }

  /**
   * "a and b"; a blank side gives the other. No brackets are added, since b may end with an
   * order by.
   */
  public static String unionWhereSql(String a, String b) {
    boolean emptyA = a == null || a.trim().length() == 0;
    boolean emptyB = b == null || b.trim().length() == 0;
    if (emptyA) {
      return emptyB ? "" : b;
    }
    if (emptyB) {
      return a;
    }
    return a + " and " + b;
  }

  /**
   * The text escaped for an XML attribute or element.
   */
  public static String checkAndTransStr(String str) {
    if (str == null) {
      return null;
    }
    String[][] entities = {{"&", "&amp;"}, {"<", "&lt;"}, {">", "&gt;"}, {"'", "&apos;"},
        {"\"", "&quot;"}};
    for (int i = 0; i < entities.length; i++) {
      str = StringUtils.replace(str, entities[i][0], entities[i][1]);
    }
    return str;
  }
}
