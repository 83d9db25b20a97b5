package com.ai.appframe2.common;

import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Element;

/**
 * The items of AIConfig.xml (classpath root): <AIConfig><item name="KEY" value="V"/>...</AIConfig>.
 * The value may also be given as the element's text.
 */
public class AIConfigManager {
  public static final String CONFIG_FILE = "AIConfig.xml";

  private static Map s_items = null;

  /**
   * The value of the item, or null when the item is absent.
   */
  public static String getConfigItem(String name) throws Exception {
    return (String) getItems().get(name);
  }

  private static synchronized Map getItems() throws Exception {
    if (s_items == null) {
      InputStream in = AIRootConfig.getConfigInfo(CONFIG_FILE);
      if (in == null) {
        throw new Exception("没有找到配置文件：" + CONFIG_FILE);
      }
      Map items = new HashMap();
      try {
        Element root = XmlUtil.parseXml(in);
        for (Iterator it = root.elements("item").iterator(); it.hasNext();) {
          Element e = (Element) it.next();
          String value = e.attributeValue("value");
          items.put(e.attributeValue("name"), value != null ? value : e.getTextTrim());
        }
      } finally {
        in.close();
      }
      s_items = items;
    }
    return s_items;
  }
}
