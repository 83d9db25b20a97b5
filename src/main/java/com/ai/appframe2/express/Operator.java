package com.ai.appframe2.express;

/**
 * 操作符：对已计算的操作数执行一次运算。函数也是一个操作符，通过 OperatorManager.addFunction 注册。
 */
public abstract class Operator {
    protected String name;

    public String getName() {
        return name;
    }

    /**
     * list holds the operands in source order, or is null when there are none.
     */
    public abstract ConditionData execute(Operation parent, ConditionData[] list)
            throws Exception;
}
