/*
 * The round function rounds its first operand half up to the given decimal places, default 0, and
 * returns a Double.
 */
package com.ai.appframe2.express;

import java.math.BigDecimal;

/**
 * 函数 round(数值, 小数位数)，四舍五入，小数位数缺省为 0
 */
class OperatorRound extends Operator {
    public OperatorRound(String name) {
        this.name = name;
    }

    public ConditionData execute(Operation parent, ConditionData[] list) throws Exception {
        Object obj = list[0].getObject(parent);
        int scale = list.length > 1 ? ((Number) list[1].getObject(parent)).intValue() : 0;
        // Parsing toString keeps the decimal digits: 2.345 at scale 2 gives 2.35.
        BigDecimal d = new BigDecimal(obj.toString()).setScale(scale, BigDecimal.ROUND_HALF_UP);
        return new ConditionData(new Double(d.doubleValue()), Double.class);
    }
}
