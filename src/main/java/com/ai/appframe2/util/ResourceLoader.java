package com.ai.appframe2.util;

import com.ai.appframe2.util.resource.ClasspathResourceLoading;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds source files of one extension by dotted name ("a.b.Sex" with "ds" gives a/b/Sex.ds) under
 * a directory, or under the class-path directories of ClasspathResourceLoading and user.dir.
 */
public class ResourceLoader {
  private String ext;
  private String[] roots;

  public ResourceLoader(String ext) {
    this.ext = ext;
    List list = new ArrayList();
    String[] paths = ClasspathResourceLoading.getPaths();
    for (int i = 0; i < paths.length; i++) {
      if (new File(paths[i]).isDirectory()) {
        list.add(paths[i]);
      }
    }
    list.add(System.getProperty("user.dir"));
    roots = (String[]) list.toArray(new String[0]);
  }

  public ResourceLoader(String dir, String ext) throws Exception {
    this(ext);
    if (dir != null && dir.trim().length() > 0) {
      if (!new File(dir).isDirectory()) {
        throw new Exception("目录不存在：" + dir);
      }
      roots = new String[] {dir};
    }
  }

  /**
   * The path of the named file: the first root that holds it, or, when none does and mustExist
   * is false, its path under the first root (null when mustExist is set).
   */
  public String getAbsolutePath(String name, boolean mustExist) {
    Source s = getSource(name);
    if (s != null) {
      return s.getFileObject().getAbsolutePath();
    }
    return mustExist ? null : new File(roots[0], getFileName(name)).getAbsolutePath();
  }

  /**
   * The named file, or null when no root holds it.
   */
  public Source getSource(String name) {
    for (int i = 0; i < roots.length; i++) {
      File f = new File(roots[i], getFileName(name));
      if (f.isFile()) {
        return new Source(f);
      }
    }
    return null;
  }

  private String getFileName(String name) {
    String path = name.indexOf('/') >= 0 ? name : name.replace('.', '/');
    return ext == null || ext.length() == 0 ? path : path + "." + ext;
  }

  /**
   * A file found by the loader.
   */
  public static class Source {
    private File file;

    Source(File file) {
      this.file = file;
    }

    public File getFileObject() {
      return file;
    }
  }
}
