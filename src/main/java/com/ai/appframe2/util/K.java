package com.ai.appframe2.util;

/**
 * Decodes a data-source password written with Encrypt.DoEncrypt.
 */
public class K {
  public static String k_s(String str) {
    return Encrypt.DoDecrypt(str);
  }
}
