package com.ai.appframe2.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.service.proxy.AOPProxy;
import com.ai.appframe2.util.XmlUtil;

import java.io.File;
import java.util.Iterator;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * The proxies that service.module lists are written and compiled at start, then loaded.
 */
class ServiceInitialTest {
  @Test
  void writesCompilesAndLoadsTheListedProxies() throws Exception {
    Element initial = null;
    for (Iterator it = XmlUtil.parseXml(AIRootConfig.getConfigInfo("service.module")).elementIterator("initial"); it.hasNext();) {
      Element e = (Element) it.next();
      if (ServiceInitial.class.getName().equals(e.attributeValue("name"))) {
        initial = e;
      }
    }
    String id = initial.elementTextTrim("serviceid");
    File base = new File(new File(System.getProperty("user.dir"), ClassLoaderUtil.tmpDir), id.replace('.', File.separatorChar) + "_AIProxy");
    File source = new File(base.getPath() + ".java");
    File compiled = new File(base.getPath() + ".class");
    source.delete();
    compiled.delete();

    ServiceInitial serviceInitial = new ServiceInitial();
    serviceInitial.setConfigData(initial);
    serviceInitial.initial();
    assertTrue(source.isFile());
    assertTrue(compiled.isFile());
    assertTrue(ServiceFactory.getService(id) instanceof AOPProxy);
  }
}
