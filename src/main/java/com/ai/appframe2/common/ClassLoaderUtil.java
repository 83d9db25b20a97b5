package com.ai.appframe2.common;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import javassist.CtClass;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class loading and run-time compilation helpers around AIClassLoader.
 */
public class ClassLoaderUtil {
  private static transient Log log = LogFactory.getLog(ClassLoaderUtil.class);

  /**
   * The directory (relative to user.dir, or absolute) of generated sources and classes; system
   * property appframe.tmpdir, default "aitmp".
   */
  public static String tmpDir = System.getProperty("appframe.tmpdir", "aitmp");

  /**
   * tmpDir as ServiceInitial resolves it: relative to user.dir unless it is absolute.
   */
  public static File getTmpDirFile() {
    return new File(tmpDir).getAbsoluteFile();
  }

  public static Class loadClass(String name) throws ClassNotFoundException {
    return AIClassLoader.getInstance().loadClass(name);
  }

  /**
   * The class already defined by the loader (an AIClassLoader), or null.
   */
  public static Class findLoadedClass(ClassLoader loader, String name) {
    if (loader instanceof AIClassLoader) {
      return ((AIClassLoader) loader).findLoadedClassSelf(name);
    }
    return null;
  }

  /**
   * The class from the loader's parent, or null when the parent has none.
   */
  public static Class parentLoadClass(ClassLoader loader, String name) {
    try {
      ClassLoader parent = loader.getParent();
      return parent == null ? Class.forName(name) : parent.loadClass(name);
    } catch (ClassNotFoundException ex) {
      return null;
    }
  }

  /**
   * The class-file bytes of the class from the pool, to be defined in AIClassLoader, or null
   * when the pool cannot find it.
   */
  public static byte[] enhanceClass(AIClassPool pool, String name) {
    try {
      CtClass ct = pool.get(name);
      byte[] result = ct.toBytecode();
      pool.removeCached(name);
      return result;
    } catch (Exception ex) {
      log.error("增强类失败：" + name + " " + ex.getMessage());
      return null;
    }
  }

  private static File getTmpFile(String className, String ext) {
    return new File(getTmpDirFile(),
        className.replace('.', File.separatorChar) + ext);
  }

  /**
   * Writes the source of the class under tmpDir.
   */
  public static void writeJavaFile(String className, String source) throws Exception {
    File file = getTmpFile(className, ".java");
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Compiles the source of the class (into tmpDir) and gives its class-file bytes.
   */
  public static byte[] complieJavaCode(String className, String source) throws Exception {
    writeJavaFile(className, source);
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    if (compiler == null) {
      throw new Exception("没有可用的java编译器");
    }
    File out = getTmpDirFile();
    Writer msg = new StringWriter();
    Boolean ok = compiler.getTask(msg, null, null,
        Arrays.asList(new String[] {"-encoding", "UTF-8", "-classpath", getClassPath(), "-d",
            out.getPath()}),
        null,
        compiler.getStandardFileManager(null, null, StandardCharsets.UTF_8)
            .getJavaFileObjects(new File[] {getTmpFile(className, ".java")})).call();
    if (!ok.booleanValue()) {
      throw new Exception("编译" + className + "失败：" + msg);
    }
    return Files.readAllBytes(getTmpFile(className, ".class").toPath());
  }

  /**
   * Deletes tmpDir and everything in it.
   */
  public static void deleteTempDir() {
    delete(getTmpDirFile());
  }

  private static void delete(File f) {
    File[] list = f.listFiles();
    for (int i = 0; list != null && i < list.length; i++) {
      delete(list[i]);
    }
    f.delete();
  }

  /**
   * The compile class path: java.class.path, the URLs of the context class loaders and tmpDir.
   */
  public static String getClassPath() {
    Set paths = new LinkedHashSet();
    for (ClassLoader cl = Thread.currentThread().getContextClassLoader(); cl != null;
        cl = cl.getParent()) {
      if (cl instanceof URLClassLoader) {
        URL[] urls = ((URLClassLoader) cl).getURLs();
        for (int i = 0; i < urls.length; i++) {
          if ("file".equals(urls[i].getProtocol())) {
            try {
              paths.add(new File(urls[i].toURI()).getPath());
            } catch (Exception ex) {
              paths.add(urls[i].getPath());
            }
          }
        }
      }
    }
    paths.addAll(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
    paths.add(getTmpDirFile().getPath());
    StringBuffer sb = new StringBuffer();
    for (java.util.Iterator it = paths.iterator(); it.hasNext();) {
      if (sb.length() > 0) {
        sb.append(File.pathSeparator);
      }
      sb.append(it.next());
    }
    return sb.toString();
  }

  /**
   * Orders the exception classes in place so that a subclass comes before its superclass.
   */
  public static void sortExceptions(Class[] classes) {
    if (classes == null) {
      return;
    }
    for (int i = 0; i < classes.length; i++) {
      for (int j = i + 1; j < classes.length; j++) {
        if (classes[i] != classes[j] && classes[i].isAssignableFrom(classes[j])) {
          Class tmp = classes[i];
          classes[i] = classes[j];
          classes[j] = tmp;
          j = i;
        }
      }
    }
  }
}
