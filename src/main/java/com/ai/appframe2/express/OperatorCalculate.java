/*
 * Binary arithmetic operator that evaluates both operands, then dispatches on its symbol to Add,
 * Subtract, Multiply, Divide or Modulo.
 */
package com.ai.appframe2.express;

/**
 * 算术运算 + - * / %
 */
class OperatorCalculate extends Operator {
    public OperatorCalculate(String name) {
        this.name = name;
    }

    public ConditionData execute(Operation parent, ConditionData[] list) throws Exception {
        Object o1 = list[0].getObject(parent);
        Object o2 = list[1].getObject(parent);
        Object r;
        // Any name other than + - * / falls through to Modulo; OperatorManager builds this class
        // only for priorities 6 and 7.
        if (name.equals("+"))
            r = Add.execute(o1, o2);
        else if (name.equals("-"))
            r = Subtract.execute(o1, o2);
        else if (name.equals("*"))
            r = Multiply.execute(o1, o2);
        else if (name.equals("/"))
            r = Divide.execute(o1, o2);
        else
            r = Modulo.execute(o1, o2);
        return new ConditionData(r, r.getClass());
    }
}
