/*
 * Uses the value's own string form as the split key; a null value throws NullPointerException.
 */
package com.ai.appframe2.subtable.function;

/**
 * 分表字段不用转换处理，取值与现在一致
 */
public class NormalFunctionImpl implements ISubTableFunction {

    @Override
    public String convert(Object value) throws Exception {
        return value.toString();
    }

}
