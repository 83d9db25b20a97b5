package com.ai.appframe2.util.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * The web application's class path as disk paths (WEB-INF/classes and the jars of WEB-INF/lib),
 * filled by ServletIniter and searched for source files in design mode.
 */
public class ClasspathResourceLoading {
  private static final List s_paths = new ArrayList();

  public static synchronized void clear() {
    s_paths.clear();
  }

  public static synchronized void addPath(String path) {
    if (!s_paths.contains(path)) {
      s_paths.add(path);
    }
  }

  public static synchronized String[] getPaths() {
    return (String[]) s_paths.toArray(new String[0]);
  }
}
