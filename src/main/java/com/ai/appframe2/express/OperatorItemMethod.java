/*
 * Method-call item that getOpObjectList builds for '.name('. It is named 'method', and its operand
 * count covers the target object plus the arguments.
 */
package com.ai.appframe2.express;

/**
 * 方法操作符项，记录要调用的方法名称
 */
class OperatorItemMethod extends OperatorItem {
    protected String methodName;

    public OperatorItemMethod(String aName, String aMethodName) {
        super(aName);
        methodName = aMethodName;
    }

    @Override
    public String toString() {
        return "操作符：" + name + ":" + methodName + " 操作数个数："+opDataNumber;
    }
}
