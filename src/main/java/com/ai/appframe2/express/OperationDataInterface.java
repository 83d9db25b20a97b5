/*
 * Supplies the values an expression reads and writes: parameters and attributes by name, each with
 * a getter and a setter.
 */
package com.ai.appframe2.express;

/**
 * 表达式的操作数接口，提供参数（:name）及属性（name）的值
 */
public interface OperationDataInterface {
    public Object getParameterValue(String name) throws Exception;

    public void setParameterValue(String name, Object object) throws Exception;

    public Object getAttrValue(String name) throws Exception;

    public void setAttrValue(String name, Object object) throws Exception;
}
