package com.ai.appframe2.bo;

/**
 * The type of a container that carries a single value (such as a query's count) rather than a
 * stored row. Containers of this type cannot be saved.
 */
public class ObjectTypeSingleValue extends ObjectTypeNull {
  public ObjectTypeSingleValue() {
    super("com.ai.appframe2.bo.ObjectTypeSingleValue");
  }
}
