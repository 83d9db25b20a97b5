/*
 * Runs the expression engine from the command line, subclassing Operation with a HashMap as its
 * variable store. Parameter and attribute reads and writes all share that one map. Each main
 * method fills a map, has the engine turn an expression string into an operand list with
 * getOpObjectList, evaluates that list with executeByCResult and prints the outcome. The JVM
 * starts only main; main2 and main22 are alternative scenarios.
 */
package com.ai.appframe2.express;

import java.util.HashMap;

class Test extends Operation {
  HashMap PList = null;

  public Test(HashMap list) {
    super(new OperatorManager());
    PList = list;

  }

  public static void main2(String[] args) throws Exception {
    String s = "System.out.println(\"ss\")";
    new Integer(3);
    HashMap list = new HashMap();
    list.put("A", new TestData("sssssssss","dd"));
    list.put("B", new Integer(100));
    Test test = new Test(list);
    test.addPackage("com.ai.appframe2.express");
    String[] ss = test.parse(s);
    for(int i=0; i<ss.length; i++){
    	System.out.println(ss[i]);
    }
    
    Object[] rList = test.getOpObjectList(s);
    for(int i=0; i<rList.length; i++){
    	System.out.println(rList[i]);
    }
    test.executeByCResult(rList);
  }


  public static void main22(String[] args) throws Exception {
    String str = "round(10.001,2);";
    System.out.println(str);
    HashMap list = new HashMap();
    list.put("a", new Integer(100));
    list.put("b", new Integer(200));
    list.put("c", new Integer(300));
    Test test = new Test(list);
    // The function is registered before getOpObjectList runs on the expression.
    test.getOperatorManager().addFunction("group", new GroupOperator(11,22));
    Object[] rList = test.getOpObjectList(str);

    Object result = test.executeByCResult(rList);
    System.out.println(result.toString());
  }

  public static void main(String[] args) throws Exception {

	System.out.println(null==null);
	
    String str = " null > null";
    System.out.println(str);
    HashMap list = new HashMap();
    list.put("a", new Integer(100));
    list.put("b", new Integer(200));
    list.put("c", new Integer(300));
    Test test = new Test(list);
    Object[] rList = test.getOpObjectList(str);

    Object result = test.executeByCResult(rList);
    System.out.println(result.toString());
  }

  /**
   * An unknown name yields null rather than an error, because HashMap.get returns null for absent
   * keys.
   */
  public Object getParameterValue(String name) throws Exception {
    return PList.get(name);
  }

  public Object getAttrValue(String name) throws Exception {
    return PList.get(name);
  }

  /**
   * Writes go into the map passed to the constructor, which is kept by reference, so the caller's
   * map sees values set by expressions.
   */
  public void setParameterValue(String name, Object object) throws Exception {
    PList.put(name, object);
  }

  public void setAttrValue(String name, Object object) throws Exception {
    PList.put(name, object);
  }
}
