/*
 * Sample data object with public name and value fields; toString prints name=value.
 */
package com.ai.appframe2.express;

/**
 * Test 的示例数据对象，其属性及方法可在表达式中访问
 */
public class TestData {
    public String name;
    public String value;

    public TestData(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
