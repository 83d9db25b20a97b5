/*
 * Loads a module's properties file from the root of the classpath on first request, then returns
 * the same cached PropertiesConfiguration on later requests, all through one shared instance. The
 * cache is a static map keyed by the module name as given. The lookup method is synchronized, so
 * two threads asking for a new module load it only once.
 */
package com.ai.appframe2.web.action;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertiesSingle {

  private static transient Log log = LogFactory.getLog(PropertiesSingle.class);

  private static HashMap propertiesHashMap = new HashMap();

  private static PropertiesSingle ps = new PropertiesSingle();

  private PropertiesSingle() {
  }

  public static PropertiesSingle getInstance() {
    return ps;
  }

  public synchronized PropertiesConfiguration getPropertiesConfiguration(
      String moduleName)
      throws Exception {
    PropertiesConfiguration properties = null;
    // A null name throws NullPointerException here, outside the try, so the catch does not log it.
    // The file name is trimmed but the cache key is not, so "a" and " a" cache the same file
    // twice.
    String moduleFileName = moduleName.trim() + ".properties";

    try {
      if (!propertiesHashMap.containsKey(moduleName)) {
        properties = new PropertiesConfiguration();
        InputStream in = PropertiesSingle.class.getResourceAsStream("/" + moduleFileName);
        try {
          properties.load(in);
        }
        finally {
          if (in != null) {
            in.close();
          }
        }
        if (log.isDebugEnabled()) {
          log.debug("加装属性文件" + moduleFileName + "成功");
        }
        propertiesHashMap.put(moduleName, properties);
      }
      else {
        properties = (PropertiesConfiguration) propertiesHashMap.get(moduleName);
      }

      return properties;
    }
    catch (Exception ex) {
      log.error("加装属性文件" + moduleFileName + "失败 ：原因1:没有此文件. 原因2:没有此模块",
                ex);
      throw ex;
    }
  }

  public static void main(String[] args) throws Exception {
    PropertiesSingle.getInstance().getPropertiesConfiguration("asd");
  }

}
