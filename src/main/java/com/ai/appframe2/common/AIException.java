package com.ai.appframe2.common;

/**
 * The framework's checked exception.
 */
public class AIException extends Exception {
  public AIException(String msg) {
    super(msg);
  }
}
