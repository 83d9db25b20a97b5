package com.ai.appframe2.subtable.function;

/**
 * Converts a split column's value into the part of the real table name it stands for.
 */
public interface ISubTableFunction {
  public String convert(Object value) throws Exception;
}
