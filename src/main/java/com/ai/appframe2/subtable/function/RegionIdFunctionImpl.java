/*
 * Uses the value's toString as the split key; null throws NullPointerException.
 */
package com.ai.appframe2.subtable.function;

/**
 * 按照区号分表
 */
public class RegionIdFunctionImpl implements ISubTableFunction {

  public String convert(Object value) throws Exception {
    return value.toString();
  }
}
