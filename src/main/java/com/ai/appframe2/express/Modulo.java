/*
 * Computes the remainder of two operands by runtime type, using the same pairings as Divide. Long
 * or Integer against Long, Integer or a numeric String gives a Long remainder, and any pairing
 * with a Double gives a Double remainder. Two Strings, nulls or other types raise a checked
 * Exception, as do strings that fail to parse.
 */
package com.ai.appframe2.express;

final class Modulo  {
  public Modulo() {
  }

  static Object execute(Object op1, Object op2) throws Exception {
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

    // A long remainder keeps the sign of the dividend, so -7 % 3 yields -1 and 7 % -3 yields 1;
    // "10" % 4 parses op1 and yields 2.
    if ( (op1IsInteger && (op2IsInteger || op2IsString )) ||
        (op2IsInteger && op1IsString)) { // OP1 long，op2 long/String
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

        // A zero divisor throws ArithmeticException from %=, and the NumberFormatException handler
        // below does not catch it.
        if (op2IsInteger) {
          if(op2 instanceof Long)
            longResult %= ((Long) op2).longValue();
          else
             longResult %= ((Integer) op2).longValue();
        } else {
          longResult %= Long.parseLong((String) op2);
        }
      } catch(NumberFormatException ex) {
        throw new Exception("NumberFormatException ： "+ ex.getMessage());
      }
      result = new Long(longResult);
    } else { // op1 may be Double / Long / Integer / String
      // The double remainder follows Java's % on doubles, so 7.5 % 2 yields 1.5 and a zero divisor
      // yields NaN rather than an exception.
      if ( (op1IsDouble && (op2IsInteger || op2IsDouble || op2IsString)) ||
          (op2IsDouble && (op1IsInteger || op1IsString))) {
        double doubleResult = 0;
        try {
          if(op1IsDouble) {
            doubleResult = ((Double) op1).doubleValue();
          } else if (op1IsInteger) {
          if(op1 instanceof Long)
            doubleResult = ((Long) op1).doubleValue();
          else
            doubleResult = ((Integer) op1).doubleValue();

          }
          else {
            // This line is reached only when op2 is a Double, so a String op1 such as "7.5" is
            // parsed as a double.
            doubleResult = Double.parseDouble((String) op1);
          }

          if(op2IsDouble) {
            doubleResult = doubleResult % ((Double) op2).doubleValue();
          } else if (op2IsInteger) {

            if(op2 instanceof Long)
              doubleResult = doubleResult % ((Long) op2).doubleValue();
            else
             doubleResult = doubleResult % ((Integer) op2).doubleValue();

          }
          else {
            doubleResult = doubleResult % Double.parseDouble((String) op2);
          }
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

}
