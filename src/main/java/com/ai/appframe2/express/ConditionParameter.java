package com.ai.appframe2.express;

/**
 * 参数变量，表达式中以 : 开头，其值由 Operation 的 get/setParameterValue 读写。
 */
class ConditionParameter extends ConditionData {
    String name;

    public ConditionParameter(String name) {
        this.name = name;
    }

    public String toString() {
        return "参数：" + name;
    }

    public Object getObject(Operation parent) throws Exception {
        return parent.getParameterValue(name);
    }

    /**
     * The class of the current value, or null when the value is null.
     */
    public Class getType(Operation parent) throws Exception {
        Object obj = parent.getParameterValue(name);
        return obj == null ? null : obj.getClass();
    }

    public void setObject(Operation parent, Object object) throws Exception {
        parent.setParameterValue(name, object);
    }
}
