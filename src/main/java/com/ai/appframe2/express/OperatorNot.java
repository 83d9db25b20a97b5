/*
 * Performs logical negation in the expression engine. The array form uses only the first operand.
 * The result is always typed as primitive boolean, whether the operand was declared as Boolean or
 * boolean.
 */
package com.ai.appframe2.express;

//!
class OperatorNot extends Operator {
	public OperatorNot(String name) {
		super.name = name;
	}

	public ConditionData execute(Operation parent, ConditionData[] list)
			throws Exception {
		return execute(parent, list[0]);
	}

	public ConditionData execute(Operation parent, ConditionData op)
			throws Exception {
		ConditionData result = null;
		Class opClass = op.getType(parent);
		// Only a Boolean or boolean operand is accepted; any other type throws.
		if (Boolean.class.equals(opClass) || boolean.class.equals(opClass)) {
			boolean r = !((Boolean) op.getObject(parent)).booleanValue();
			result = new ConditionData(new Boolean(r), boolean.class);
			return result;
		}
		// A null operand type also lands here, because neither equals check accepts null.
		throw new Exception(this.getClass().getName() + ".execute()中"
				+ "没有定义类型(" + opClass + ")的(" + name + ")操作");
	}
}
