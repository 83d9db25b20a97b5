/*
 * Loads a properties configuration from a classpath resource.
 */
package com.ai.appframe2.util;

import com.ai.appframe2.common.Util;

import java.net.URL;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Loads configuration resources from the classpath.
 */
public class ResourceUtil {
  public static PropertiesConfiguration loadPropertiesConfigurationFromClassPath(String name)
      throws Exception {
    URL url = Util.getResource(ResourceUtil.class, name);
    // A missing resource throws an exception rather than giving null.
    if (url == null) {
      throw new Exception("没有找到资源文件：" + name);
    }
    // This constructor reads the file at once.
    return new PropertiesConfiguration(url);
  }
}
