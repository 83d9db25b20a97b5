/*
 * Creates an object by reflection. The first operand must evaluate to a Class, and the remaining
 * operands' values and types choose a constructor through ExpressDataType.findConstructor. If none
 * matches, an ExpressException names the class and the argument types. The new object is wrapped
 * with the requested class as its type.
 */
package com.ai.appframe2.express;

import java.lang.reflect.Constructor;

/**
 * 该解析的默认实现方式
 *
 */
class OperatorNew extends Operator
{
	public OperatorNew(String aName){
		super.name = aName;
	}

	public ConditionData execute(Operation parent, ConditionData[]	list) throws Exception
	{
		Class obj = (Class)list[0].getObject(parent);
		Class[] types = new Class[list.length - 1];
		Object[] objs = new Object[list.length - 1];
		for (int i = 0; i < types.length; i++) {
			Object tmpObj = list[i + 1].getObject(parent);
			types[i] = list[i + 1].getType(parent);
			objs[i] = tmpObj;
		}
		//寻找构造方法
		Constructor c = ExpressDataType.findConstructor(obj, types);
		if (null == c) {
			String s = "没有找到"+obj.getName()+"的构造方法："+obj.getName()+"(";
			for(int i=0; i<types.length; i++){
				if(i>0){
					s = s + ",";
				}
				s = s + types[i].getName();
			}
			s = s+")";
			throw new ExpressException(s);
		}
		//执行构造函数
		Object tmpObj = c.newInstance(objs);
		return new ConditionData(tmpObj, obj);
	}
}
