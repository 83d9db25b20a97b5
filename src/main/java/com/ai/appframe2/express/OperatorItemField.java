/*
 * Field-access item that getOpObjectList builds for a '.name' not followed by '('. It is named
 * 'field' and carries the field name.
 */
package com.ai.appframe2.express;

/**
 * 属性操作符项，记录要获取的属性名称
 */
class OperatorItemField extends OperatorItem {
    protected String fieldName;

    public OperatorItemField(String aName, String aFieldName) {
        super(aName);
        fieldName = aFieldName;
    }

    @Override
    public String toString() {
        return "操作符：" + name + ":" + fieldName + " 操作数个数：" + opDataNumber;
    }
}
