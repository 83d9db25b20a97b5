/*
 * Compares two resolved operands and returns a boolean ConditionData. When an operand is null, the
 * result for equality and inequality is decided directly. Otherwise, the sign from
 * OperatorManager.compareData and the operator name together pick the result.
 */
package com.ai.appframe2.express;

/**
 * 比较操作. 支持 = == > >= < <= != <>等比较 如果是空值，则只能用于 == <> != 三种比较
 */
class OperatorEqualsLessMore extends Operator {

    public OperatorEqualsLessMore(String name) {
        this.name = name;
    }

    @Override
    public ConditionData execute(Operation parent, ConditionData[] list)
            throws Exception {
        return execute(parent, list[0], list[1]);
    }

    public ConditionData execute(Operation parent, ConditionData op1,
            ConditionData op2) throws Exception {
        Object obj1 = op1.getObject(parent);
        Object obj2 = op2.getObject(parent);

        // 两个数据都为空时，就直接返回其计算结果
        if (obj1 == null && obj2 == null) {
            if (this.name.equals("==")) {
                return new ConditionData(Boolean.TRUE, boolean.class);
            } else if (this.name.equals("!=") || this.name.equals("<>")) {
                return new ConditionData(Boolean.FALSE, boolean.class);
            } else {
                throw new Exception("输入参数都为空，不能使用操作符合：" + this.name);
            }
        }
        // 只有有一个数据不为空时，就按照绝对数处理的
        else if (obj1 == null || obj2 == null) {
            if (this.name.equals("==")) {
                return new ConditionData(Boolean.FALSE, boolean.class);
            } else if (this.name.equals("!=") || this.name.equals("<>")) {
                return new ConditionData(Boolean.TRUE, boolean.class);
            } else {
                throw new Exception("有一个输入参数为空，不能使用操作符合：" + this.name);
            }
        }

        // 都不为空时，就按照通常方式计算
        int i = OperatorManager.compareData(obj1, obj2);
        Boolean result = null;
        if (i > 0) {
            if (this.name.equals(">") || this.name.equals(">=")
                    || this.name.equals("!=") || this.name.equals("<>"))
                result = new Boolean(true);
            else
                result = new Boolean(false);
        } else if (i == 0) {
            if (this.name.equals("=") || this.name.equals("==")
                    || this.name.equals(">=") || this.name.equals("<="))
                result = new Boolean(true);
            else
                result = new Boolean(false);
        } else if (i < 0) {
            if (this.name.equals("<") || this.name.equals("<=")
                    || this.name.equals("!=") || this.name.equals("<>"))
                result = new Boolean(true);
            else
                result = new Boolean(false);
        }
        // 生成结果数据
        ConditionData resultdata = new ConditionData(result, boolean.class);
        return resultdata;
    }
}
