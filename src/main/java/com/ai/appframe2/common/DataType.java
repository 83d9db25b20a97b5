package com.ai.appframe2.common;

import java.lang.reflect.Array;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Conversions between the framework's type names ("String", "Long", "DateTime", Java class
 * names...) and values, and the type names the proxy generators write into source.
 */
public class DataType {
  private static final Map s_classes = new HashMap();
  private static final Map s_wrappers = new HashMap();

  static {
    Object[][] named = {
        {"string", String.class}, {"long", Long.class}, {"integer", Integer.class},
        {"int", Integer.class}, {"short", Short.class}, {"byte", Byte.class},
        {"double", Double.class}, {"float", Float.class}, {"boolean", Boolean.class},
        {"char", Character.class}, {"character", Character.class},
        {"bigdecimal", BigDecimal.class}, {"number", BigDecimal.class},
        {"date", java.sql.Date.class}, {"datetime", Timestamp.class},
        {"timestamp", Timestamp.class}, {"time", Time.class}, {"object", Object.class}};
    for (int i = 0; i < named.length; i++) {
      s_classes.put(named[i][0], named[i][1]);
    }
    Class[][] prims = {
        {long.class, Long.class}, {int.class, Integer.class}, {short.class, Short.class},
        {byte.class, Byte.class}, {double.class, Double.class}, {float.class, Float.class},
        {boolean.class, Boolean.class}, {char.class, Character.class}, {void.class, Void.class}};
    for (int i = 0; i < prims.length; i++) {
      s_wrappers.put(prims[i][0], prims[i][1]);
    }
  }

  /**
   * The class of a type name: a primitive name ("long"), a framework name ("Long", "DateTime",
   * case-insensitive), a class name, or either form with trailing "[]".
   */
  public static Class getJavaClass(String type) throws Exception {
    type = type.trim();
    if (type.endsWith("[]")) {
      return Array.newInstance(getJavaClass(type.substring(0, type.length() - 2)), 0).getClass();
    }
    for (java.util.Iterator it = s_wrappers.keySet().iterator(); it.hasNext();) {
      Class prim = (Class) it.next();
      if (prim.getName().equals(type)) {
        return prim;
      }
    }
    Class cls = (Class) s_classes.get(type.toLowerCase());
    if (cls != null && type.indexOf('.') < 0) {
      return cls;
    }
    return ClassLoaderUtil.loadClass(type);
  }

  public static Object transfer(Object value, String type) throws Exception {
    return transfer(value, getJavaClass(type));
  }

  /**
   * The value converted to the class (a primitive class converts to its wrapper).
   */
  public static Object transfer(Object value, Class type) throws Exception {
    if (type.isPrimitive()) {
      type = getPrimitiveClass(type);
    }
    if (value == null || type.isInstance(value)) {
      return value;
    }
    if (type == String.class) {
      return getAsString(value);
    }
    if (value instanceof String && ((String) value).trim().length() == 0
        && type != Character.class) {
      return null;
    }
    if (type == Long.class) {
      return Long.valueOf(getAsLong(value));
    }
    if (type == Integer.class) {
      return Integer.valueOf((int) getAsLong(value));
    }
    if (type == Short.class) {
      return Short.valueOf((short) getAsLong(value));
    }
    if (type == Byte.class) {
      return Byte.valueOf((byte) getAsLong(value));
    }
    if (type == Double.class) {
      return Double.valueOf(getAsBigDecimal(value).doubleValue());
    }
    if (type == Float.class) {
      return Float.valueOf(getAsBigDecimal(value).floatValue());
    }
    if (type == BigDecimal.class) {
      return getAsBigDecimal(value);
    }
    if (type == Boolean.class) {
      return Boolean.valueOf(getAsBoolean(value));
    }
    if (type == Character.class) {
      return Character.valueOf(getAsString(value).charAt(0));
    }
    if (type == Timestamp.class || type == java.util.Date.class) {
      return getAsDateTime(value);
    }
    if (type == java.sql.Date.class) {
      return new java.sql.Date(getAsDateTime(value).getTime());
    }
    if (type == Time.class) {
      return new Time(getAsDateTime(value).getTime());
    }
    throw new Exception("不能将" + value.getClass().getName() + "转换为" + type.getName());
  }

  private static BigDecimal getAsBigDecimal(Object value) throws Exception {
    if (value instanceof BigDecimal) {
      return (BigDecimal) value;
    }
    if (value instanceof Number) {
      return new BigDecimal(value.toString());
    }
    return new BigDecimal(value.toString().trim());
  }

  /**
   * A number, a numeric string or a date (its milliseconds); null and blank give 0.
   */
  public static long getAsLong(Object value) throws Exception {
    if (value == null) {
      return 0;
    }
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    if (value instanceof java.util.Date) {
      return ((java.util.Date) value).getTime();
    }
    String s = value.toString().trim();
    if (s.length() == 0) {
      return 0;
    }
    try {
      return Long.parseLong(s);
    } catch (NumberFormatException ex) {
      return new BigDecimal(s).longValue();
    }
  }

  /**
   * The text of a value, dates as "yyyy-MM-dd HH:mm:ss"; null stays null.
   */
  public static String getAsString(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof java.util.Date) {
      return transferToString(value, "DateTime");
    }
    return value.toString();
  }

  /**
   * A date, milliseconds, or text in the forms "yyyy-MM-dd HH:mm:ss[.f]", "yyyy-MM-dd" or
   * "yyyyMMddHHmmss"; null and blank give null.
   */
  public static Timestamp getAsDateTime(Object value) throws Exception {
    if (value == null) {
      return null;
    }
    if (value instanceof Timestamp) {
      return (Timestamp) value;
    }
    if (value instanceof java.util.Date) {
      return new Timestamp(((java.util.Date) value).getTime());
    }
    if (value instanceof Number) {
      return new Timestamp(((Number) value).longValue());
    }
    String s = value.toString().trim();
    if (s.length() == 0) {
      return null;
    }
    if (s.length() == 10 && s.charAt(4) == '-') {
      return new Timestamp(java.sql.Date.valueOf(s).getTime());
    }
    if (s.length() == 14 && s.indexOf('-') < 0) {
      return new Timestamp(new SimpleDateFormat("yyyyMMddHHmmss").parse(s).getTime());
    }
    return Timestamp.valueOf(s);
  }

  /**
   * Boolean values, and the text "true", "Y", "1" in any case; null gives false.
   */
  public static boolean getAsBoolean(Object value) throws Exception {
    if (value == null) {
      return false;
    }
    if (value instanceof Boolean) {
      return ((Boolean) value).booleanValue();
    }
    String s = value.toString().trim();
    return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y") || s.equals("1");
  }

  /**
   * A date as text in the type's form: "DateTime" yyyy-MM-dd HH:mm:ss, "Date" yyyy-MM-dd,
   * "Time" HH:mm:ss; null gives "".
   */
  public static String transferToString(Object value, String type) {
    if (value == null) {
      return "";
    }
    if (!(value instanceof java.util.Date)) {
      return value.toString();
    }
    String pattern = "yyyy-MM-dd HH:mm:ss";
    if ("Date".equalsIgnoreCase(type)) {
      pattern = "yyyy-MM-dd";
    } else if ("Time".equalsIgnoreCase(type)) {
      pattern = "HH:mm:ss";
    }
    return new SimpleDateFormat(pattern).format((java.util.Date) value);
  }

  /**
   * Sets parameter index of the statement to the value converted to the type name; null sets
   * SQL NULL.
   */
  public static void setPrepareStatementParameter(PreparedStatement ps, int index, String type,
      Object value) throws Exception {
    Class cls = type == null ? Object.class : getJavaClass(type);
    if (cls.isPrimitive()) {
      cls = getPrimitiveClass(cls);
    }
    Object v = transfer(value, cls);
    if (v == null) {
      int sqlType = Types.VARCHAR;
      if (Number.class.isAssignableFrom(cls)) {
        sqlType = Types.NUMERIC;
      } else if (java.util.Date.class.isAssignableFrom(cls)) {
        sqlType = Types.TIMESTAMP;
      }
      ps.setNull(index, sqlType);
    } else if (v instanceof java.util.Date && !(v instanceof java.sql.Date)
        && !(v instanceof Time)) {
      ps.setTimestamp(index, getAsDateTime(v));
    } else {
      ps.setObject(index, v);
    }
  }

  /**
   * The class as it is written in Java source: "int", "java.lang.String[]", "a.B.C".
   */
  public static String getClassName(Class cls) {
    String name = cls.getCanonicalName();
    return name == null ? cls.getName() : name;
  }

  /**
   * The wrapper class name of a primitive type name ("int" gives "java.lang.Integer"); any other
   * name is returned as it is.
   */
  public static String getJavaObjectType(String primitive) {
    for (java.util.Iterator it = s_wrappers.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      if (((Class) e.getKey()).getName().equals(primitive)) {
        return ((Class) e.getValue()).getName();
      }
    }
    return primitive;
  }

  /**
   * The wrapper class of a primitive class (void gives Void); other classes are returned as
   * they are.
   */
  public static Class getPrimitiveClass(Class cls) {
    Class w = (Class) s_wrappers.get(cls);
    return w == null ? cls : w;
  }

  /**
   * The source text of a primitive's default value ("0", "false", "(char)0").
   */
  public static String getNullValueString(Class cls) {
    if (cls == boolean.class) {
      return "false";
    }
    if (cls == char.class) {
      return "(char)0";
    }
    return cls.isPrimitive() ? "0" : "null";
  }

  /**
   * The access modifier of a member as source text ("public", "protected", "private" or "").
   */
  public static String getModifyName(int modifiers) {
    return Modifier.toString(modifiers & (Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE));
  }

  /**
   * The wrapper method that yields a primitive ("intValue" for int); "" for other types.
   */
  public static String getToSimpleDataTypeFunction(Class cls) {
    return cls.isPrimitive() && cls != void.class ? cls.getName() + "Value" : "";
  }

  public static String getToSimpleDataTypeFunction(String className) {
    for (java.util.Iterator it = s_wrappers.keySet().iterator(); it.hasNext();) {
      Class prim = (Class) it.next();
      if (prim.getName().equals(className)) {
        return getToSimpleDataTypeFunction(prim);
      }
    }
    return "";
  }
}
