/*
 * Adds two operands from an expression and picks the result type from their runtime classes. A
 * String first operand gives concatenation. Long or Integer with Long, Integer or a numeric String
 * gives a Long, and any pairing that includes a Double gives a Double. Other pairings and
 * unparsable strings raise a checked Exception.
 */
package com.ai.appframe2.express;

import java.math.BigDecimal;

public final class Add  {
  public Add() {
  }
  public static Object execute(Object op1, Object op2)  throws Exception {
    Object result = null;
    boolean op2IsDouble = false;
    boolean op1IsDouble = false;
    boolean op2IsInteger = false;
    boolean op1IsInteger = false;
    boolean op2IsString = false;
    boolean op1IsString = false;
    if (op1 instanceof String)
      op1IsString = true;
    else if (op1 instanceof Long)
      op1IsInteger = true;
    else if (op1 instanceof Integer)
      op1IsInteger = true;
    else if (op1 instanceof Double)
      op1IsDouble = true;

    if (op2 instanceof String)
      op2IsString = true;
    else if (op2 instanceof Long)
      op2IsInteger = true;
    else if (op2 instanceof Integer)
      op2IsInteger = true;
    else if (op2 instanceof Double)
      op2IsDouble = true;

    // Concatenation takes priority over arithmetic, so "1" + 2 yields "12", not 3, and a null op2
    // appends "null".
    if (op1IsString) { // OP1 string
      result = (String) op1 + op2;
    } else if ( op1IsInteger && (op2IsInteger || op2IsString) ) { // OP1 long，op2 long/String
      long longResult = 0;
      try {
        if (op1IsInteger) {
          if(op1 instanceof Long)
            longResult = ((Long) op1).longValue();
          else
            longResult = ((Integer) op1).longValue();

        } else {
          longResult = Long.parseLong((String) op1);
        }

        if (op2IsInteger) {
          if(op2 instanceof Long)
            longResult += ((Long) op2).longValue();
          else
             longResult += ((Integer) op2).longValue();
        } else {
          longResult += Long.parseLong((String) op2);
        }
      } catch(NumberFormatException ex) {
        throw new Exception("NumberFormatException ： "+ ex.getMessage());
      }
      result = new Long(longResult);
    } else { // op1 may be Double / Long / Integer
      if( (op1IsDouble && (op2IsInteger || op2IsDouble || op2IsString)) ||
          (op2IsDouble && (op1IsInteger)) ) {
        double doubleResult = 0;
        try {
          // Building a BigDecimal from each toString keeps binary rounding out of the sum itself,
          // so 0.1 + 0.2 yields 0.3 here.
          BigDecimal decimal = new BigDecimal(op1.toString());
          decimal = decimal.add(new BigDecimal(op2.toString()));
          doubleResult = decimal.doubleValue();
        } catch(NumberFormatException ex) {
          throw new Exception("NumberFormatException ： "+ ex.getMessage());
        }
        result = new Double(doubleResult);
      } else {
        throw new Exception("数据类型错误");
      }
    }
    return result;
  }

  public static void main(String args[]) throws Exception {
      // Shows the failure case: "a0" fails Long.parseLong, so the call throws an Exception whose
      // message starts with the NumberFormatException prefix.
      System.out.println(execute(new Integer(100) ,"a0").toString());   
  }

}
