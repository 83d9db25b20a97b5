/*
 * Marks a new-expression so that OperatorManager.newInstance builds an OperatorNew.
 */
package com.ai.appframe2.express;

/**
 * new 操作符项，操作数为类及构造参数
 */
class OperatorItemNew extends OperatorItem {
    public OperatorItemNew() {
        super("new");
    }
}
