package com.ai.appframe2.common;

import java.net.URL;
import java.net.URLClassLoader;

import javassist.LoaderClassPath;

/**
 * The framework's class loader: it defines generated classes (proxies, enhanced classes) and
 * finds the class files written under ClassLoaderUtil.tmpDir; everything else comes from its
 * parent, the context class loader of the thread that first asked for it.
 */
public class AIClassLoader extends URLClassLoader {
  private static AIClassLoader s_instance = null;

  private AIClassPool pool = null;

  private AIClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }

  public static synchronized AIClassLoader getInstance() {
    if (s_instance == null) {
      ClassLoader parent = Thread.currentThread().getContextClassLoader();
      if (parent == null) {
        parent = AIClassLoader.class.getClassLoader();
      }
      try {
        // a folder's URL ends in "/" (else it is read as a jar), even before the folder exists
        String tmp = ClassLoaderUtil.getTmpDirFile().toURI().toString();
        s_instance = new AIClassLoader(new URL[] {new URL(tmp.endsWith("/") ? tmp : tmp + "/")}, parent);
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    }
    return s_instance;
  }

  public URL findResource(String name) {
    return super.findResource(name);
  }

  public Class defineClassSelf(String name, byte[] b, int off, int len) {
    return defineClass(name, b, off, len);
  }

  /**
   * The class of that name defined by this loader, or null.
   */
  public Class findLoadedClassSelf(String name) {
    return findLoadedClass(name);
  }

  /**
   * A class pool that also sees the classes of this loader.
   */
  public synchronized AIClassPool getAIClassPool() {
    if (pool == null) {
      pool = new AIClassPool();
      pool.appendClassPath(new LoaderClassPath(this));
    }
    return pool;
  }
}
