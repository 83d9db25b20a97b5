package com.ai.appframe2.module;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.util.PropertyDefine;
import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * Starts the modules once per JVM. The module files are listed in AIRootConfig.xml
 * (&lt;modules&gt;&lt;module file/&gt;) and read in that order:
 * <pre>
 * &lt;module name="..."&gt;
 *   &lt;initial name="class"&gt;
 *     &lt;property name datatype value [ref]/&gt;...
 *     inline config elements...
 *   &lt;/initial&gt;
 * &lt;/module&gt;
 * </pre>
 * Each class is made through its no-arg constructor, its properties are set, and, when the
 * initial element holds more than properties, that element is handed to setConfigData; then
 * initial() runs. A class that is no ModuleInitial only gets its public initial() called. A
 * failing module is logged and the others still start.
 * <p>
 * A call while the modules are starting on the same thread (the static blocks of CacheFactory,
 * CenterFactory and ServiceFactory call this) returns at once; other threads wait for the start.
 */
public class ModuleFactory {
  private static transient Log log = LogFactory.getLog(ModuleFactory.class);

  private static boolean s_initialed = false;

  public static synchronized void initail() {
    if (s_initialed) {
      return;
    }
    s_initialed = true;
    String[] files;
    try {
      files = AIRootConfig.getInstance().getModuleFiles();
    } catch (Throwable t) {
      log.error("读取模块列表失败：" + t.getMessage(), t);
      return;
    }
    for (int i = 0; i < files.length; i++) {
      try {
        InputStream in = AIRootConfig.getConfigInfo(files[i]);
        if (in == null) {
          continue;
        }
        Element root;
        try {
          root = XmlUtil.parseXml(in);
        } finally {
          in.close();
        }
        log.info("装载模块文件：" + files[i] + "(" + root.attributeValue("name") + ")");
        for (Iterator it = root.elements("initial").iterator(); it.hasNext();) {
          initialModule((Element) it.next());
        }
      } catch (Throwable t) {
        log.error("装载模块文件" + files[i] + "失败：" + t.getMessage(), t);
      }
    }
  }

  private static void initialModule(Element e) {
    String className = e.attributeValue("name");
    try {
      Object obj = ClassLoaderUtil.loadClass(className).newInstance();
      List props = e.elements("property");
      PropertyDefine[] properties = new PropertyDefine[props.size()];
      for (int i = 0; i < properties.length; i++) {
        properties[i] = new PropertyDefine((Element) props.get(i));
      }
      PropertyDefine.setProperties(obj, properties);
      if (obj instanceof ModuleInitial) {
        if (e.elements().size() > props.size()) {
          ((ModuleInitial) obj).setConfigData(e);
        }
        ((ModuleInitial) obj).initial();
      } else {
        obj.getClass().getMethod("initial", new Class[0]).invoke(obj, new Object[0]);
      }
      log.info("模块初始化完成：" + className);
    } catch (Throwable t) {
      log.error("模块初始化失败：" + className + " " + t.getMessage(), t);
    }
  }
}
