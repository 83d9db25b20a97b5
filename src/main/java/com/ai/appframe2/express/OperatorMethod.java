/*
 * Invokes, by reflection, the method named at construction. The first operand is the target and
 * the rest are arguments, whose values and declared types are gathered in order before lookup. A
 * ConditionClass target is cast to Class and its method is invoked with no instance, as a static
 * call. Any other target is searched by its runtime class. The result is wrapped with the method's
 * declared return type.
 */
package com.ai.appframe2.express;

import java.lang.reflect.Method;

/**
 * 该解析的默认实现方式
 *
 */
class OperatorMethod extends Operator
{
	String methodName;
	public OperatorMethod(String aName, String aMethodName)
	{
		super.name = aName;
		this.methodName = aMethodName;
	}

	public ConditionData execute(Operation parent, ConditionData[]	list) throws Exception
	{
		Object obj = list[0].getObject(parent);
		if(null==obj){
			throw new ExpressException("对象为空，不能执行方法："+methodName);
		}
		// There is one slot per operand after the target, so a list holding only the target gives
		// a zero-argument call.
		Class[] types = new Class[list.length - 1];
		Object[] objs = new Object[list.length - 1];
		for (int i = 0; i < types.length; i++) {
			Object tmpObj = list[i + 1].getObject(parent);
			types[i] = list[i + 1].getType(parent);
			objs[i] = tmpObj;
		}
		//执行方法
		Method m = null;
		if(list[0] instanceof ConditionClass){
		    m = ExpressDataType.findMethod((Class)obj, methodName, types, true, true);
		}else{
		    m = ExpressDataType.findMethod(obj.getClass(), methodName, types, true, false);
		}
		if (null == m) {
			String s = "没有找到"+obj.getClass().getName()+"的方法："+methodName+"(";
			for(int i=0; i<types.length; i++){
				if(i>0){
					s = s + ",";
				}
				s = s + types[i].getName();
			}
			s = s+")";
			throw new ExpressException(s);
		}
		Object tmpObj = null;
		if(list[0] instanceof ConditionClass){
		    //执行静态方法
		    tmpObj = m.invoke(null, objs);
		}else{
		    tmpObj = m.invoke(obj, objs);
		}
		return new ConditionData(tmpObj, m.getReturnType());
	}
}
