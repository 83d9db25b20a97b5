package com.ai.appframe2.common;

/**
 * A structured data row; the common supertype of the business-object containers.
 */
public interface DataStructInterface extends AIDataBase {
}
