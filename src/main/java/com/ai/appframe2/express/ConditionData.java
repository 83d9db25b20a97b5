package com.ai.appframe2.express;

/**
 * 表达式中的操作数：一个值及其类型。常量、计算结果都是此类，属性、参数、类由子类取值。
 */
public class ConditionData {
    protected Object m_object;
    protected Class m_type;

    public ConditionData() {
    }

    public ConditionData(Object aObject, Class aType) {
        m_object = aObject;
        m_type = aType;
    }

    public Object getObject(Operation parent) throws Exception {
        return m_object;
    }

    /**
     * The type given at construction (int.class for an int literal), used in method lookup.
     */
    public Class getType(Operation parent) throws Exception {
        return m_type;
    }

    public void setObject(Operation parent, Object object) throws Exception {
        m_object = object;
    }

    public String toString() {
        return "数据：" + m_object;
    }
}
