/*
 * Generates wrapper classes at run time with Javassist whenever this loader is asked for a class
 * whose name ends in BeanWrap. findClass checks the name with isCanLoad. getClassByte then turns
 * the CtClass built by getCtClass into bytecode, and defineClass loads it. getCtClass takes the
 * superclass from the requested name with the trailing Wrap cut off, then adds the fields source,
 * canModify and colMatch, two constructors, and the methods compiled from the functions source
 * strings. Each generated method upper-cases a property name, maps it through colMatch to a column
 * of the source data container and forwards the call, refusing writes unless canModify is true.
 * The shared pool supplies the superclass and also holds the class being built, and its imported
 * packages are reset on every build.
 */
package com.ai.appframe2.bo;

import com.ai.appframe2.common.AIClassPool;

import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewConstructor;
import javassist.CtNewMethod;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 为以 BeanWrap 结尾的类名动态生成包裹类，包裹类把属性访问转发到源数据容器
 */
public class WrapBeanClassLoader  extends ClassLoader {
    private static transient Log log = LogFactory.getLog(WrapBeanClassLoader.class);
    /**
     * Javassist pool used for three things: looking up the bean class that becomes the superclass,
     * making the wrapper CtClass, and resolving the short type names in the generated source
     * through its imported packages. It belongs to this loader instance, so each loader keeps its
     * own import list and cached classes.
     */
    public AIClassPool pool = new AIClassPool();

    /**
     * The no-argument ClassLoader constructor makes the system class loader the parent. Because
     * loadClass delegates to the parent first, findClass here only runs for names the parent
     * cannot find, and the generated class resolves its bean superclass through that same
     * delegation.
     */
    public WrapBeanClassLoader() {
    }

    /**
     * Classes the parent loader does not find are made here when isCanLoad accepts the name.
     */
    protected Class findClass(String className) throws ClassNotFoundException {
      // Names that fail isCanLoad are rejected at once, without touching the pool. For example,
      // a.b.OrderBean is refused here, while a.b.OrderBeanWrap goes on to be generated.
      if (!isCanLoad(className))
        throw new ClassNotFoundException(className);
      // Any failure while building or compiling is rethrown as ClassNotFoundException with the
      // original as its cause, so callers of loadClass see the usual exception type. Such failures
      // include a missing bean superclass, a compile error in one of the source strings, or a
      // bytecode write error.
      try {
        // The bytes come from a fresh build of the wrapper each time; this loader keeps no cache
        // of its own. It relies on ClassLoader.loadClass finding an already defined class first,
        // so a name is normally generated only once per loader.
        byte[] b = getClassByte(className);
        // The class is defined with the default protection domain inside this loader. A second
        // defineClass for the same name in this loader would throw LinkageError.
        return defineClass(className, b, 0, b.length);
      } catch (Exception ex) {
        throw new ClassNotFoundException(className, ex);
      }
    }



   /**
    * Decides which names this loader generates instead of reporting them missing. Subclasses may
    * override it, but getCtClass also needs the name to contain Wrap with the bean class name in
    * front of it.
    */
   protected boolean isCanLoad(String className)  {
     // The BeanWrap suffix guarantees that getCtClass finds Wrap in the name. It also guarantees
     // that the text before Wrap ends in Bean, e.g. a.b.OrderBeanWrap maps to superclass
     // a.b.OrderBean.
     return className.endsWith("BeanWrap");
   }

   /**
    * Turns the CtClass from getCtClass into class-file bytes and then drops the pool's entry for
    * that name. Exceptions from the build pass straight through to findClass, which wraps them.
    */
   protected byte[] getClassByte(String className)throws Exception {
    CtClass tmpClass = null;
    // Building the class does all the work here: it sets the imports, picks the superclass, and
    // adds the fields, constructors and methods.
    tmpClass = getCtClass(className);

    // In Javassist, toBytecode freezes the CtClass, so no further changes can be made to this
    // object after this call.
    byte[] result = tmpClass.toBytecode();
    // The pool entry for the generated name is removed once the bytes are taken, so the frozen
    // CtClass is not left under that name. A later build of the same name, for example by another
    // loader instance sharing this pool object, then makes a new class rather than finding the old
    // one.
    pool.removeCached(className);
    return result;
  }

  /**
   * Builds an unfrozen CtClass named className that extends the class named by everything before
   * the last Wrap. The name must contain Wrap: with no Wrap, lastIndexOf returns -1 and the
   * substring call throws StringIndexOutOfBoundsException.
   */
  protected CtClass getCtClass(String className)throws Exception {
    // Imports are cleared and set again on each build so packages added to the shared pool by
    // earlier callers do not build up or change how the short names below resolve.
    pool.clearImportedPackages();
    // The imported packages let the compiled source use short names. AIException and
    // DataContainerInterface resolve through com.ai.appframe2.common, and Map, HashMap and
    // Iterator through java.util. These imports have to be in place before any CtField.make,
    // CtNewConstructor.make or CtNewMethod.make call below.
    for(int i=0;i<imports.length;i++){
      pool.importPackage(imports[i]);
    }
    // The last Wrap is used, so a bean name that itself contains Wrap earlier keeps it. For
    // example, x.WrapOrderBeanWrap gives beanName x.WrapOrderBean.
    int index = className.lastIndexOf("Wrap");
    String beanName = className.substring(0,index);
    // The simple class name is needed because constructor source text must carry the class's own
    // name. For example, com.x.UserBeanWrap gives the shortName UserBeanWrap.
    index = className.lastIndexOf(".");
    String shortName = className;
    // A name with no dot, which gives -1, stays whole as the short name. So does a name whose only
    // dot is its first character, which gives 0.
    if(index > 0){
      shortName = className.substring(index+1);
    }

    // The wrapper extends the bean class, so it is assignable wherever that bean type is expected.
    // The methods added below override the bean's own property access. pool.get throws Javassist's
    // NotFoundException if the bean class cannot be found, and findClass turns that into
    // ClassNotFoundException.
    CtClass result = pool.makeClass(className,pool.get(beanName));
    CtField field =null;
    // Adds the three private fields source, canModify and colMatch. They go in before the
    // constructors and methods because their compiled source refers to this.source, this.canModify
    // and this.colMatch, and compiling that source fails if the fields are missing.
    for(int i = 0;i<fields.length;i++){
      // Each field is compiled from its declaration text against the new class. The initializers
      // null and false are the same as the JVM defaults.
      field = CtField.make(fields[i],result);
      result.addField(field);      
    }
    // The main constructor keeps references to the data container, the name map and the write
    // flag; it does not copy them. Since its body names no super call, Javassist inserts an
    // implicit super(), so the bean superclass needs an accessible no-argument constructor. The
    // throws clause uses AIException through the common-package import.
    String createStr = "  public "+shortName+"(DataContainerInterface source,Map colMatch,boolean canModify)throws AIException{\n"+
    "   this.source =source;\n"+
    "   this.colMatch = colMatch;\n"+
    "   this.canModify =canModify;\n"+
    "  }\n";

    // CtNewConstructor.make compiles the text with the new class as its owner. It therefore needs
    // shortName to match the class and the three fields to exist already.
    CtConstructor constructor = CtNewConstructor.make(createStr,result);
    result.addConstructor(constructor);
    
    // The no-argument constructor leaves source and colMatch null and canModify false. Every
    // guarded write method on such an instance therefore throws the RuntimeException for a
    // read-only wrapper, and the read methods that use colMatch would throw NullPointerException.
    createStr = "  public "+shortName+"()throws AIException{\n"+
    "   super();\n"+
    "  }\n";

    constructor = CtNewConstructor.make(createStr,result);
    result.addConstructor(constructor);

    // Each entry of functions is one complete method in Java source. Every entry is compiled
    // against the class as it stands after the fields and constructors were added. A method whose
    // text names a type outside the imported packages, or a field not declared above, fails to
    // compile and ends the build.
    CtMethod method = null;
    // The generated methods share one pattern: upper-case the name, look it up in colMatch, and
    // forward the call to source under the mapped name. For example, with colMatch holding NAME
    // mapped to USER_NAME, get("name") returns source.get("USER_NAME"). An unmapped name gives
    // null or false on reads but a RuntimeException on writes. The writes set, initProperty,
    // clear, delete, unDelete, setStsToNew and setStsToOld throw unless canModify is true, while
    // free and clearProperty always throw.
    for(int i = 0;i<functions.length;i++){
      // The map-building methods walk colMatch and return maps keyed by the wrapper's names, not
      // the source's. getProperties keeps columns that are initial or modified; getNewProperties
      // keeps only modified ones; getOldProperties keeps initial ones with their old values. isNew
      // is true when the container is not deleted and has no initial columns. isModified needs
      // both new and old maps non-empty. toString joins these maps and calls getObjectType, which
      // must come from the bean superclass because no entry defines it.
      method = CtNewMethod.make(functions[i],result);
      // Each compiled method is added to the class and overrides any method of the same signature
      // inherited from the bean, so calls on the wrapper reach the forwarding code instead of the
      // bean's own storage.
      result.addMethod(method);
    }

    // The returned CtClass is still unfrozen and remains cached in the pool under className until
    // getClassByte writes its bytes and removes the entry.
    return result;
  }

  //导入的包名
  static String[] imports = new String[]{
  "com.ai.appframe2.common",
  "java.util",
  };

  //定义的属性
  static String[] fields =new String[] {
  "private DataContainerInterface source=null;",
  "private boolean canModify = false;",
  "private Map colMatch=null;",  
  }; 

  //定义的方法(必须要全部重载实现)
  static String functions[] = new String[] {
  " public void set(String name, Object value)throws AIException{                 \n"+
  "  if (this.canModify) {                                                        \n"+
  "     name = name.toUpperCase();                                               \n"+
  "     String sourceName = (String)this.colMatch.get(name);                      \n"+
  "     if (sourceName != null)                                                   \n"+
  "       this.source.set(sourceName, value);                                     \n"+
  "     else                                                                      \n"+
  "       throw new RuntimeException(\"从源数据中找不到\" + name +\"对应的数据.\");    \n"+
  "   }else{                                                                      \n"+
  "     throw new RuntimeException(\"此包裹类不允许执行修改操作\");                   \n"+
  "   }                                                                            \n"+
  " }                                                                             \n",
  " public void initProperty(String name, Object value) throws AIException {      \n"+
  "   if (this.canModify) {                                                       \n"+
  "     name = name.toUpperCase();                                               \n"+
  "     String sourceName = (String)this.colMatch.get(name);                      \n"+
  "     if (sourceName != null)                                                   \n"+
  "       this.source.initProperty(sourceName, value);                            \n"+
  "     else                                                                      \n"+
  "       throw new RuntimeException(\"从源数据中找不到\" + name +\"对应的数据.\");    \n"+
  "   }else{                                                                      \n"+
  "     throw new RuntimeException(\"此包裹类不允许执行修改操作\");                   \n"+
  "   }                                                                            \n"+
  " }                                                                             \n",
  " public Object get(String name) {                                              \n"+
  "   name = name.toUpperCase();                                               \n"+
  "   String sourceName = (String)this.colMatch.get(name);                        \n"+
  "   if (sourceName != null)                                                     \n"+
  "     return this.source.get(sourceName);                                       \n"+
  "   return null;                                                                \n"+
  " }                                                                             \n"+
  "                                                                               \n"+
  "                                                                               \n",
  " public boolean hasProperty(String name) {                                     \n"+
  "   try {                                                                       \n"+
  "     name = name.toUpperCase();                                               \n"+
  "     String sourceName = (String)this.colMatch.get(name);                      \n"+
  "     if (sourceName != null) {                                                 \n"+
  "       return this.source.hasProperty(sourceName);                             \n"+
  "     }                                                                         \n"+
  "   }                                                                           \n"+
  "   catch (AIException ex) {                                                    \n"+
  "     throw new RuntimeException(ex);                                           \n"+
  "   }                                                                           \n"+
  "   return false;                                                               \n"+
  " }                                                                             \n"+
  "                                                                               \n",
  " public void setDiaplayAttr(String propertyName, String displayName,           \n"+
  "                            Object value) {                                    \n"+
  "   propertyName = propertyName.toUpperCase();                                               \n"+
  "   String sourceName = (String)this.colMatch.get(propertyName);               \n"+
  "   if (sourceName != null)                                                     \n"+
  "     this.source.setDiaplayAttr(sourceName,displayName,value);            \n"+
  "   else                                                                      \n"+
  "     throw new RuntimeException(\"从源数据中找不到\" + propertyName +\"对应的数据.\");    \n"+
  " }                                                                             \n"+
  "                                                                               \n",
  " public void setOldDiaplayAttr(String propertyName, String displayName,        \n"+
  "                               Object value) {                                 \n"+
  "   propertyName = propertyName.toUpperCase();                                               \n"+
  "   String sourceName = (String)this.colMatch.get(propertyName);               \n"+
  "   if (sourceName != null)                                                     \n"+
  "     this.source.setOldDiaplayAttr(sourceName,displayName,value);          \n"+
  "   else                                                                      \n"+
  "     throw new RuntimeException(\"从源数据中找不到\" + propertyName +\"对应的数据.\");    \n"+
  " }                                                                             \n"+
  "                                                                               \n",
  " public Object getDispalyAttr(String attrName, String displayAttrName) {       \n"+
  "   attrName = attrName.toUpperCase();                                               \n"+
  "   String sourceName = (String)this.colMatch.get(attrName);                    \n"+
  "   if (sourceName != null)                                                     \n"+
  "     return this.source.getDispalyAttr(sourceName,displayAttrName);            \n"+
  "   return null;                                                                \n"+
  " }                                                                             \n",
  " public Object getOldDispalyAttr(String attrName, String displayAttrName) {    \n"+
  "   attrName = attrName.toUpperCase();                                          \n"+
  "   String sourceName = (String)this.colMatch.get(attrName);                    \n"+
  "   if (sourceName != null)                                                     \n"+
  "     return this.source.getOldDispalyAttr(sourceName,displayAttrName);         \n"+
  "   return null;                                                                \n"+
  " }                                                                             \n",
  " public HashMap getProperties() {                                              \n"+
  "   HashMap result = new HashMap();                                             \n"+
  "   for(Iterator it = this.colMatch.entrySet().iterator();it.hasNext();){       \n"+
  "     java.util.Map.Entry e = (java.util.Map.Entry)it.next();                   \n"+
  "     if(this.source.isPropertyInitial((String)e.getValue())                    \n"+
  "         ||this.source.isPropertyModified((String)e.getValue()))               \n"+
  "     result.put(e.getKey(),this.source.get((String)e.getValue()));             \n"+
  "   }                                                                           \n"+
  "  return result;                                                               \n"+
  " }                                                                             \n"+
  "                                                                               \n",
  " public Object getOldObj(String name) {                                        \n"+
  "  name = name.toUpperCase();                                               \n"+
  "  String sourceName = (String)this.colMatch.get(name);                        \n"+
  "  if (sourceName != null) {                                                   \n"+
  "    return this.source.getOldObj(sourceName);                                 \n"+
  "  }                                                                           \n"+
  "  return null;                                                                \n"+
  " }                                                                            \n",
  " public void clear() {                                                         \n"+
  " if(this.canModify == true){                                                  \n"+
  "   this.source.clear();                                                    \n"+
  " }else {                                                                      \n"+
  "   throw new RuntimeException(\"此包裹类不能修改\");                            \n"+
  " }                                                                            \n"+
  " }                                                                             \n",
  " public void free(){                                                           \n"+
  "   throw new RuntimeException(\"包裹类不能调用 free 方法\");                     \n"+
  " }                                                                             \n"+
  "                                                                               \n",
  " public void clearProperty(String name) {                                      \n"+
  "   throw new RuntimeException(\"包裹类不能调用 clearProperty 方法\");            \n"+
  " }                                                                             \n"+
  "                                                                               \n",
  " public HashMap getDisplayAttrHashMap() {                                      \n"+
  " Map tmpMap = this.source.getDisplayAttrHashMap();                             \n"+
  " HashMap result = new HashMap();                                               \n"+
  " for (Iterator it = this.colMatch.entrySet().iterator(); it.hasNext(); ) {      \n"+
  "   java.util.Map.Entry e = (java.util.Map.Entry) it.next();                   \n"+
  "   if(tmpMap.containsKey(e.getValue()))                                       \n"+
  "     result.put(e.getKey(),tmpMap.get(e.getValue()));                         \n"+
  " }                                                                            \n"+
  " return result;                                                               \n"+ 
  " }                                                                             \n",
  " public HashMap getOldDisplayAttrHashMap() {                                   \n"+
  " Map tmpMap = this.source.getOldDisplayAttrHashMap();                             \n"+
  " HashMap result = new HashMap();                                               \n"+
  " for (Iterator it = this.colMatch.entrySet().iterator(); it.hasNext(); ) {      \n"+
  "   java.util.Map.Entry e = (java.util.Map.Entry) it.next();                   \n"+
  "   if(tmpMap.containsKey(e.getValue()))                                       \n"+
  "     result.put(e.getKey(),tmpMap.get(e.getValue()));                         \n"+
  " }                                                                            \n"+
  " return result;                                                               \n"+
  " }                                                                             \n"+
  "                                                                               \n"+
  "                                                                               \n",
  " public HashMap getNewProperties() {                                           \n"+
  "   try {                                                                      \n"+
  "     HashMap result = new HashMap();                                           \n"+
  "     for (Iterator it = this.colMatch.entrySet().iterator(); it.hasNext(); ) { \n"+
  "       java.util.Map.Entry e = (java.util.Map.Entry) it.next();                                     \n"+
  "       if (this.source.isPropertyModified( (String) e.getValue()) == true) {    \n"+
  "         result.put(e.getKey(), this.source.get( (String) e.getValue()));        \n"+
  "       }                                                                        \n"+
  "     }                                                                         \n"+
  "     return result;                                                            \n"+
  "    }                                                                           \n"+
  "   catch (AIException ex) {                                                     \n"+
  "     throw new RuntimeException(ex);                                            \n"+
  "   }                                                                            \n"+
  " }                                                                             \n",
  " public HashMap getOldProperties() {                                           \n"+
  " try {                                                                         \n"+
  "   HashMap result = new HashMap();                                              \n"+
  "   for (Iterator it = this.colMatch.entrySet().iterator(); it.hasNext(); ) {    \n"+
  "     java.util.Map.Entry e = (java.util.Map.Entry) it.next();                                       \n"+
  "     if (this.source.isPropertyInitial((String) e.getValue()) == true) {        \n"+
  "       result.put(e.getKey(), this.source.getOldObj((String) e.getValue()));     \n"+
  "     }                                                                           \n"+
  "   }                                                                             \n"+
  "   return result;                                                                \n"+
  " }                                                                               \n"+
  " catch (AIException ex) {                                                        \n"+
  "   throw new RuntimeException(ex);                                               \n"+
  " }                                                                               \n"+
  "}                                                                             \n"+
  "                                                                               \n",
  " public boolean isModified() {                                                 \n"+
  " if (this.source.isDeleted())return false;                                    \n"+
  " return this.getNewProperties().size() >0 && this.getOldProperties().size()>0;  \n"+
  " }                                                                             \n"+
  "                                                                               \n",
  " public void delete() {                                                        \n"+
  "  if(this.canModify == true){                                                 \n"+
  "    this.source.delete();                                                     \n"+
  "  }else {                                                                     \n"+
  "    throw new RuntimeException(\"此包裹类不能修改\");                            \n"+
  "  }                                                                            \n"+
  " }                                                                             \n"+
  "                                                                               \n",
  " public void unDelete() {                                                      \n"+
  " if(this.canModify == true){                                                  \n"+
  "   this.source.unDelete();                                                    \n"+
  " }else {                                                                      \n"+
  "   throw new RuntimeException(\"此包裹类不能修改\");                            \n"+
  " }                                                                            \n"+
  " }                                                                             \n"+
  "                                                                               \n",
  " public boolean isDeleted() {                                                  \n"+
  "return this.source.isDeleted();                                               \n"+
  " }                                                                             \n"+
  "                                                                               \n",
  " public boolean isPropertyInitial(String name) throws AIException {            \n"+
  " name = name.toUpperCase();                                               \n"+
  " String sourceName = (String)this.colMatch.get(name);                         \n"+
  " if (sourceName != null) {                                                    \n"+
  "   return this.source.isPropertyInitial(sourceName);                          \n"+
  " }                                                                            \n"+
  " return false;                                                                \n"+
  " }                                                                             \n"+
  "                                                                               \n",
  " public boolean isPropertyModified(String name) {                              \n"+
  " try {                                                                        \n"+
  "   name = name.toUpperCase();                                               \n"+
  "   String sourceName = (String)this.colMatch.get(name);                       \n"+
  "   if (sourceName != null) {                                                  \n"+
  "     return this.source.isPropertyModified(sourceName);                       \n"+
  "   }                                                                          \n"+
  "   return false;                                                              \n"+
  " }                                                                            \n"+
  " catch (AIException ex) {                                                     \n"+
  "   throw new RuntimeException(ex);                                            \n"+
  " }                                                                             \n"+
  " }                                                                             \n"+
  "                                                                               \n",
  " public boolean isNew() {                                                      \n"+
  "  if(this.isDeleted() == true) return false;                                  \n"+
  "  return this.getOldProperties().size() == 0;                                 \n"+
  " }                                                                             \n"+
  "                                                                               \n",
  " public void setStsToNew() {                                                   \n"+
  "  if(this.canModify == true){                                                 \n"+
  "    this.source.setStsToNew();                                                     \n"+
  "  }else {                                                                     \n"+
  "    throw new RuntimeException(\"此包裹类不能修改\");                            \n"+
  "  }                                                                            \n"+
  " }                                                                             \n"+
  "                                                                               \n", 
  " public void setStsToOld() {                                                   \n"+
  "  if(this.canModify == true){                                                 \n"+
  "    this.source.setStsToOld();                                                     \n"+
  "  }else {                                                                     \n"+
  "    throw new RuntimeException(\"此包裹类不能修改\");                            \n"+
  "  }                                                                            \n"+
  " }                                                                             \n",
  "  public String toString() {                                                                \n"+
  "    StringBuffer result = new StringBuffer();                                               \n"+
  "    result.append(\"数据容器：\" + this.getObjectType().getFullName());                \n"+
  "    String name;                                                                            \n"+
  "    Object obj;                                                                             \n"+
  "    Map boAttrDisplay;                                                                      \n"+
  "    Map attrDisplayMap = this.getDisplayAttrHashMap();                           \n"+
  "    Map attrOldDisplayMap = this.getOldDisplayAttrHashMap();                           \n"+
  "    Map cols = this.getProperties();                                                        \n"+
  "    for (Iterator it = cols.entrySet().iterator(); it.hasNext(); ) {                        \n"+
  "      java.util.Map.Entry me = (java.util.Map.Entry) it.next();                                                 \n"+
  "      name = (String) me.getKey();                                                          \n"+
  "      obj = me.getValue();                                                                  \n"+
  "      if (obj != null)                                                                      \n"+
  "        result.append(name + \"：\" + obj.toString());                                        \n"+
  "      boAttrDisplay = (Map)attrDisplayMap.get(name);                                        \n"+
  "      if (boAttrDisplay != null) {                                                          \n"+
  "        result.append(\"(显示属性：\");                                                       \n"+
  "        for (Iterator it2 = boAttrDisplay.entrySet().iterator(); it2.hasNext(); ) {         \n"+
  "          java.util.Map.Entry me2 = (java.util.Map.Entry) it2.next();                                           \n"+
  "          String displayName = (String) me2.getKey();                                                     \n"+
  "          obj = me2.getValue();                                                             \n"+
  "          if (obj != null)                                                                  \n"+
  "            result.append(displayName + \"：\" + obj.toString());                                    \n"+
  "        }                                                                                   \n"+
  "        result.append(\")\");                                                                 \n"+
  "      }                                                                                     \n"+
  "      Map boOldAttrDisplay = (Map)attrOldDisplayMap.get(name);                             \n"+
  "      if (boOldAttrDisplay != null) {                                                       \n"+
  "        result.append(\"(原显示属性：\");                                                     \n"+
  "        for (Iterator it2 = boOldAttrDisplay.entrySet().iterator(); it2.hasNext(); ) {      \n"+
  "          java.util.Map.Entry me2 = (java.util.Map.Entry) it2.next();                                           \n"+
  "          String displayName = (String) me2.getKey();                                                     \n"+
  "          obj = me2.getValue();                                                             \n"+
  "          if (obj != null)                                                                  \n"+
  "            result.append(displayName + \"：\" + obj.toString());                                    \n"+
  "        }                                                                                   \n"+
  "        result.append(\")\");                                                                 \n"+
  "      }                                                                                     \n"+
  "      result.append(\"   \");                                                                 \n"+
  "    }                                                                                       \n"+
  "    return result.toString();                                                               \n"+
  "  }                                                                                         \n",

  };
}
