package com.ai.appframe2.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.module.ModuleFactory;
import com.ai.appframe2.service.proxy.AOPProxy;
import com.ai.appframe2.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Iterator;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * The proxies that service.module lists are written and compiled at start, then loaded.
 */
class ServiceInitialTest {
  private static Element initial() throws Exception {
    Element initial = null;
    for (Iterator it = XmlUtil.parseXml(AIRootConfig.getConfigInfo("service.module")).elementIterator("initial"); it.hasNext();) {
      Element e = (Element) it.next();
      if (ServiceInitial.class.getName().equals(e.attributeValue("name"))) {
        initial = e;
      }
    }
    return initial;
  }

  /** The generated proxy of the service, without extension. */
  private static File proxyFile(String id) {
    return new File(ClassLoaderUtil.getTmpDirFile(), id.replace('.', File.separatorChar) + "_AIProxy");
  }

  @Test
  void writesCompilesAndLoadsTheListedProxies() throws Exception {
    Element initial = initial();
    String id = initial.elementTextTrim("serviceid");
    File base = proxyFile(id);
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

  /**
   * A first start (its own JVM) on an absolute tmpdir that does not exist yet: a proxy compiled
   * by ServiceInitial is loaded, not generated again (which would write its source once more).
   */
  @Test
  void firstStartOnAnAbsoluteTmpDirLoadsTheCompiledProxy() throws Exception {
    File dir = new File("target/aitmp-first-" + System.nanoTime()).getAbsoluteFile();
    Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-Dappframe.tmpdir=" + dir, "-cp", System.getProperty("java.class.path"), ServiceInitialTest.class.getName())
        .redirectErrorStream(true).redirectOutput(new File(dir.getPath() + ".log")).start();
    assertEquals(0, p.waitFor(), "see " + dir + ".log");
  }

  /** The JVM of the test above: exits 0 when the compiled proxy of a demo service was loaded. */
  public static void main(String[] args) throws Exception {
    ModuleFactory.initail();
    ServiceFactory.addModule("service/demo-services.xml");
    String id = "com.ai.demo.service.SingletonSV";
    ServiceInitial serviceInitial = new ServiceInitial();
    serviceInitial.setConfigData(XmlUtil.parseXml(new ByteArrayInputStream(
        ("<initial><serviceid>" + id + "</serviceid></initial>").getBytes("UTF-8"))));
    serviceInitial.initial();
    File base = proxyFile(id);
    File source = new File(base.getPath() + ".java");
    boolean compiled = new File(base.getPath() + ".class").isFile();
    source.delete();
    boolean loaded = ServiceFactory.getService(id) instanceof AOPProxy && !source.exists();
    System.out.println("compiled at start: " + compiled + ", loaded: " + loaded);
    System.exit(compiled && loaded ? 0 : 1);
  }
}
