package com.ai.appframe2.bo;

/**
 * The type of a container made without a business object: no table and no defined properties,
 * any property name is taken. Containers of this type cannot be saved.
 */
public class ObjectTypeNull extends ObjectTypeImpl {
  private static final ObjectTypeNull s_instance = new ObjectTypeNull("com.ai.appframe2.bo.ObjectTypeNull");

  protected ObjectTypeNull(String fullName) {
    super(fullName, null);
  }

  public static ObjectTypeNull getInstance() {
    return s_instance;
  }
}
