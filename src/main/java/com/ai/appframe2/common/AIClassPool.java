package com.ai.appframe2.common;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;

/**
 * A javassist class pool that sees the system class path and the context class loader, and lets
 * its owner drop a class from its cache.
 */
public class AIClassPool extends ClassPool {
  public AIClassPool() {
    super(true);
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    if (cl != null) {
      appendClassPath(new LoaderClassPath(cl));
    }
  }

  public CtClass removeCached(String name) {
    return super.removeCached(name);
  }
}
