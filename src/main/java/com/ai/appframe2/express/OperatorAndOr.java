/*
 * Applies logical and or logical or to two operands that must both resolve to Boolean. The
 * operation comes from the name given at construction: 'and', '&&', 'or' or '||'. Any other name,
 * or any non-Boolean operand, throws an exception.
 */
package com.ai.appframe2.express;

/**
 * 逻辑操作,支持 && || and or
 */
class OperatorAndOr extends Operator {

    /**
     * <p>
     * 构造函数
     * </p>
     */
    public OperatorAndOr(String name) {
        this.name = name;
    }

    @Override
    public ConditionData execute(Operation parent, ConditionData[] list)
            throws Exception {
        // Only the first two entries are read; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        return execute(parent, list[0], list[1]);
    }

    public ConditionData execute(Operation parent, ConditionData op1,
            ConditionData op2) throws Exception {
        ConditionData result = null;
        boolean r = false;
        // Both operands are resolved before they are combined, so there is no short-circuit:
        // 'false and x' still evaluates x.
        Object o1 = op1.getObject(parent);
        Object o2 = op2.getObject(parent);
        if (o1 instanceof Boolean && o2 instanceof Boolean) {
            // && and 运算
            if ((this.name.equals("and")) || (this.name.equals("&&")))
                r = ((Boolean) o1).booleanValue()
                        && ((Boolean) o2).booleanValue();
            else if ((this.name.equals("or")) || (this.name.equals("||")))
                r = ((Boolean) o1).booleanValue()
                        || ((Boolean) o2).booleanValue();
            else
                throw new Exception(
                        this.getClass().getName()
                                + ".execute()中没有定义类型("
                                + o1.getClass().getName()
                                + ")与类型("
                                + o2.getClass().getName()
                                + ")的( "
                                + this.name
                                + " )操作");
            result = new ConditionData(new Boolean(r), boolean.class);
        } else
            throw new Exception(this.getClass().getName() + ".execute()中没有定义类型("
                    + o1.getClass().getName() + ")与类型("
                    + o2.getClass().getName() + ")的( " + this.name + " )操作");
        return result;
    }
}
