package com.ai.appframe2.common;

/**
 * Turns a raw sequence value into the id handed out (named per sequence in the id-generator
 * table).
 */
public interface SequenceDeal {
  public long transferNewId(long newId) throws Exception;
}
