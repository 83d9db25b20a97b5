package com.ai.appframe2.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework's string helpers.
 */
public class StringUtils {
  /**
   * Every occurrence of from replaced by to; a null or empty from leaves the text as it is.
   */
  public static String replace(String str, String from, String to) {
    if (str == null || from == null || from.length() == 0) {
      return str;
    }
    StringBuffer sb = new StringBuffer();
    int start = 0;
    for (int i = str.indexOf(from); i >= 0; i = str.indexOf(from, start)) {
      sb.append(str, start, i).append(to);
      start = i + from.length();
    }
    return sb.append(str.substring(start)).toString();
  }

  /**
   * The parts between the separators, empty parts kept ("a//b" gives "a", "", "b").
   */
  public static String[] split(String str, char separator) {
    List list = new ArrayList();
    int start = 0;
    for (int i = str.indexOf(separator); i >= 0; i = str.indexOf(separator, start)) {
      list.add(str.substring(start, i));
      start = i + 1;
    }
    list.add(str.substring(start));
    return (String[]) list.toArray(new String[0]);
  }

  /**
   * The parts between the separator strings, or null for null or empty text.
   */
  public static String[] splitString(String str, String separator) {
    if (str == null || str.length() == 0) {
      return null;
    }
    List list = new ArrayList();
    int start = 0;
    for (int i = str.indexOf(separator); i >= 0; i = str.indexOf(separator, start)) {
      list.add(str.substring(start, i));
      start = i + separator.length();
    }
    list.add(str.substring(start));
    return (String[]) list.toArray(new String[0]);
  }

  /**
   * True for null and for text of blanks only.
   */
  public static boolean isEmptyString(String str) {
    return str == null || str.trim().length() == 0;
  }

  /**
   * The texts between each begin marker and the following end marker:
   * ("T[TABLE]_C[REGION_ID]", "C[", "]") gives {"REGION_ID"}.
   */
  public static String[] getParamFromString(String src, String begin, String end) {
    List list = new ArrayList();
    int start = src == null ? -1 : src.indexOf(begin);
    while (start >= 0) {
      int stop = src.indexOf(end, start + begin.length());
      if (stop < 0) {
        break;
      }
      list.add(src.substring(start + begin.length(), stop));
      start = src.indexOf(begin, stop + end.length());
    }
    return (String[]) list.toArray(new String[0]);
  }
}
