package com.ai.appframe2.bo;

/**
 * The current time used to stamp and measure scheduled work.
 */
public class SysdateManager {
  private SysdateManager() {
  }

  public static long getCurrentTimeMillis() {
    return System.currentTimeMillis();
  }
}
