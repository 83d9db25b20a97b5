/*
 * Sample function that reads its first operand as a long (5.9 becomes 5) and yields a boolean
 * ConditionData, true when min <= value <= max, both ends inclusive.
 */
package com.ai.appframe2.express;

/**
 * Test 的示例函数 group(值)：值是否落在构造时给定的区间 [min, max] 内
 */
class GroupOperator extends Operator {
    private int min;
    private int max;

    public GroupOperator(int min, int max) {
        this.name = "group";
        this.min = min;
        this.max = max;
    }

    public ConditionData execute(Operation parent, ConditionData[] list) throws Exception {
        long v = ((Number) list[0].getObject(parent)).longValue();
        return new ConditionData(Boolean.valueOf(v >= min && v <= max), boolean.class);
    }
}
