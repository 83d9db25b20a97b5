package com.ai.appframe2.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File listing helpers.
 */
public class FileUtils {
  /**
   * The paths of the files in dir whose extension is one of exts, searching subdirectories when
   * recurse is set. The list may be changed by the caller.
   */
  public static List getSubFileList(String dir, String[] exts, boolean recurse) {
    List result = new ArrayList();
    addFiles(new File(dir), exts, recurse, result);
    return result;
  }

  private static void addFiles(File dir, String[] exts, boolean recurse, List result) {
    File[] files = dir.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      if (files[i].isDirectory()) {
        if (recurse) {
          addFiles(files[i], exts, recurse, result);
        }
        continue;
      }
      for (int j = 0; j < exts.length; j++) {
        if (files[i].getName().endsWith("." + exts[j])) {
          result.add(files[i].getPath());
          break;
        }
      }
    }
  }
}
