package com.ai.appframe2.common;

import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;

import org.dom4j.Element;

/**
 * Named config kinds ("service-config", "transactionlist", "app-db-limit", "service-mapping",
 * "common-tree"...), each mapped to a file by AIRootConfig.xml's &lt;configkinds&gt;. A kind that
 * is not listed gives null, and the callers fall back to their own file.
 */
public class ProConfigManager {
  /**
   * The kind's file, or null when the kind is not listed.
   */
  public static InputStream getConfigKind(String kind) throws Exception {
    String file = AIRootConfig.getInstance().getConfigKindFile(kind);
    if (file == null || file.trim().length() == 0) {
      return null;
    }
    return AIRootConfig.getConfigInfo(file.trim());
  }

  /**
   * The kind's file read again (nothing is kept between reads).
   */
  public static InputStream getConfigKindReload(String kind) throws Exception {
    return getConfigKind(kind);
  }

  /**
   * The root element of the kind's file, or null when the kind is not listed.
   */
  public static Element getConfigKindElement(String kind) throws Exception {
    InputStream in = getConfigKind(kind);
    if (in == null) {
      return null;
    }
    try {
      return XmlUtil.parseXml(in);
    } finally {
      in.close();
    }
  }
}
