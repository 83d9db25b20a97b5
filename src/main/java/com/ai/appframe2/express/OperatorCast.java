/*
 * Cast operator where operand 0 is the target Class and operand 1 the value, returned unchanged
 * but typed as that class for method lookup.
 */
package com.ai.appframe2.express;

/**
 * 强制类型转换 (类)值：值不变，类型改为所指定的类，用于方法匹配
 */
class OperatorCast extends Operator {
    public OperatorCast(String name) {
        this.name = name;
    }

    public ConditionData execute(Operation parent, ConditionData[] list) throws Exception {
        Class c = (Class) list[0].getObject(parent);
        Object obj = list[1].getObject(parent);
        // Null passes any cast; a non-instance throws ExpressException.
        if (obj != null && !c.isInstance(obj))
            throw new ExpressException("类型(" + obj.getClass().getName() + ")不能转换为("
                    + c.getName() + ")");
        return new ConditionData(obj, c);
    }
}
