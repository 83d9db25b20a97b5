/*
 * Reads a public field named at construction. For a ConditionClass operand it reads the static
 * field; otherwise it reads the field from the resolved object. The value is wrapped with the
 * field's declared type.
 */
package com.ai.appframe2.express;

import java.lang.reflect.Field;

/**
 * 属性操作，获取对象或类的公共属性值
 */
class OperatorField extends Operator {
    String fieldName;// 属性名称
    
    public OperatorField(String aName,String aFieldName) {
        name = aName;
        fieldName = aFieldName;
    }

    @Override
    public ConditionData execute(Operation parent, ConditionData[] list)
            throws Exception {
        Object obj = list[0].getObject(parent);
        // getField finds public fields only, inherited ones included, and throws
        // NoSuchFieldException when no such field exists.
        if(list[0] instanceof ConditionClass){
            Field f = ((Class)obj).getField(fieldName);
            return new ConditionData(f.get(null),f.getType());
        }
        
        if(obj==null)
            throw new ExpressException("对象为空，不能获取属性："+fieldName);
        
        Field f = obj.getClass().getField(fieldName);
        return  new ConditionData(f.get(obj), f.getType());
    }
}
