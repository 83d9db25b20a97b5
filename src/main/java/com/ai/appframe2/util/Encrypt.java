package com.ai.appframe2.util;

import java.nio.charset.StandardCharsets;

/**
 * The framework's two-way codec for passwords kept in config files: the UTF-8 bytes of the text,
 * each XOR-ed with a byte of the key, written as hex.
 */
public class Encrypt {
  private static final byte[] KEY = "appframe2".getBytes(StandardCharsets.UTF_8);

  public static String DoEncrypt(String str) {
    if (str == null) {
      return null;
    }
    byte[] b = str.getBytes(StandardCharsets.UTF_8);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < b.length; i++) {
      int v = (b[i] ^ KEY[i % KEY.length]) & 0xFF;
      sb.append(Character.forDigit(v >> 4, 16)).append(Character.forDigit(v & 0xF, 16));
    }
    return sb.toString().toUpperCase();
  }

  public static String DoDecrypt(String str) {
    if (str == null) {
      return null;
    }
    if (str.length() % 2 != 0) {
      throw new IllegalArgumentException("密码格式错误");
    }
    byte[] b = new byte[str.length() / 2];
    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) (Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16) ^ KEY[i % KEY.length]);
    }
    return new String(b, StandardCharsets.UTF_8);
  }
}
