package com.ai.appframe2.express;

/**
 * Operand bound to a named attribute of the enclosing Operation.
 */
class ConditionAttr extends ConditionData {
    String name;
    public ConditionAttr(String name) {
        this.name = name;
    }
    public  String toString(){
      try{
            return "信息属性："+name;
      }catch(Exception ex){
            return ex.getMessage();
      }
     }
     public Object getObject(Operation parent) throws Exception {
       return  parent.getAttrValue(name);
     }
     public Class getType(Operation parent) throws Exception {
       return  parent.getAttrValueClassType(name);
     }
     /**
      * Exceptions from the parent are rethrown unchecked, so a failed set is reported to the caller.
      */
     public void setObject(Operation parent,Object object)  {
       try{
         parent.setAttrValue(name,object);
       }catch(Exception e){
         throw new RuntimeException(e);
       }

     }
}
