/*
 * Holds a Class under a display name. getObject ignores the parent and returns that class, and
 * setObject replaces it by casting the given value to Class.
 */
package com.ai.appframe2.express;

class ConditionClass extends ConditionData {
    String name;
    Class m_class;
    public ConditionClass(String name ,Class aClass) {
        this.name = name;
        m_class  = aClass;
    }
    public  String toString(){
            return "类："+name;
     }
     public Object getObject(Operation parent) {
      return m_class;
     }
     public void setObject(Operation parent,Object object) {
      m_class = (Class)object;
     }
}
