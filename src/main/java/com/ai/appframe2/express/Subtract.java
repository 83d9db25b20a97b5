/*
 * Subtracts two boxed operands with type promotion. Integer and Long count as integral, Double as
 * decimal, and a String is parsed as whichever kind the other operand is. An integral operand
 * paired with another integral or a String gives a Long. A Double paired with any number or String
 * gives a Double. Two Strings, a null, or any other type such as Float raise a type error.
 */
package com.ai.appframe2.express;

final class Subtract {

	// 减法
	static Object execute(Object op1, Object op2) throws Exception {
		Object result = null;

		boolean op2IsDouble = false, op1IsDouble = false;
		boolean op2IsIntegral = false, op1IsIntegral = false;
		boolean op2IsString = false, op1IsString = false;

		if (op1 instanceof String) {
			op1IsString = true;
		} else if (op1 instanceof Long) {
			op1IsIntegral = true;
		} else if (op1 instanceof Integer) {
			op1IsIntegral = true;
		} else if (op1 instanceof Double) {
			op1IsDouble = true;
		}

		if (op2 instanceof String) {
			op2IsString = true;
		} else if (op2 instanceof Long) {
			op2IsIntegral = true;
		} else if (op2 instanceof Integer) {
			op2IsIntegral = true;
		} else if (op2 instanceof Double) {
			op2IsDouble = true;
		}

		// For example, Integer 5 minus String "3" takes this branch, parses "3" as a long and
		// gives Long 2. The String "3.5" would fail to parse here.
		if ((op1IsIntegral && (op2IsIntegral || op2IsString))
				|| (op2IsIntegral && op1IsString)) {
			// integral substract
			long l = 0;
			try {
				if (op1IsIntegral) {
					if (op1 instanceof Integer) {
						l = ((Integer) op1).intValue();
					} else {
						l = ((Long) op1).longValue();
					}
				} else {
					// This runs only when op1 is a String, because the branch condition guarantees
					// at least one integral side.
					l = Long.parseLong((String) op1);
				}
				if (op2IsIntegral) {
					if (op2 instanceof Integer) {
						l = l - ((Integer) op2).intValue();
					} else {
						l = l - ((Long) op2).longValue();
					}
				} else {
					l = l - Long.parseLong((String) op2);
				}
			} catch (NumberFormatException e) {
				// A parse failure is rethrown as a plain Exception that keeps the parser's
				// message.
				throw new Exception("NumberFormatException " + "： "
						+ e.getMessage());
			}
			// Long subtraction that overflows wraps around without an error.
			result = new Long(l);
		} else if ((op1IsDouble && (op2IsIntegral	|| op2IsDouble || op2IsString))
				|| (op2IsDouble && (op1IsIntegral	|| op1IsString))) {
			// decimal substract
			double d = 0;
			try {
				if (op1IsDouble) {
					d = ((Double) op1).doubleValue();
				} else if (op1IsIntegral) {
					if (op1 instanceof Integer) {
						d = ((Integer) op1).intValue();
					} else {
						d = ((Long) op1).doubleValue();
					}
				} else {
					// Here a String is parsed as a double, so "3.5" is accepted, unlike in the
					// integral branch.
					d = Double.parseDouble((String) op1);
				}
				if (op2IsDouble) {
					d = d - ((Double) op2).doubleValue();
				} else if (op2IsIntegral) {
					if (op2 instanceof Integer) {
						d = d - ((Integer) op2).intValue();
					} else {
						d = d - ((Long) op2).doubleValue();
					}
				} else {
					d = d - Double.parseDouble((String) op2);
				}
			} catch (NumberFormatException e) {
				throw new Exception("NumberFormatException " + "： "
						+ e.getMessage());
			}
			result = new Double(d);
		} else {
			throw new Exception("数据类型错误");
		}
		return result;
	}
}
