/*
 * Holds an operator token's name and an operand count; getCResult fills in the count, and
 * executeByCResult reads it when the manager's count is negative.
 */
package com.ai.appframe2.express;

/**
 * 操作符项，记录操作符名称及操作数个数
 */
class OperatorItem  {
    protected String name; // 名称
    protected int opDataNumber; // 操作数个数
    /**
     * <p>构造函数</p>
     */
    public OperatorItem(String aName){
        name = aName;
        opDataNumber = 0;
    }
    @Override
    public String toString(){
        return "操作符："+name+" 操作数个数："+opDataNumber;
    }
}
