package com.ai.appframe2.express;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 表达式的类型匹配：按实参类型寻找方法及构造函数，支持装箱、拆箱及基本类型的放宽（int 到 long 等）。
 * 实参类型为 null 时（空值）可匹配任何非基本类型。
 */
class ExpressDataType {
    private static final List PRIMITIVES = Arrays.asList(new Class[] { byte.class,
            short.class, char.class, int.class, long.class, float.class, double.class,
            boolean.class });
    private static final List WRAPPERS = Arrays.asList(new Class[] { Byte.class,
            Short.class, Character.class, Integer.class, Long.class, Float.class, Double.class,
            Boolean.class });

    /**
     * The public method that the argument types fit best, or null. With isConvert false only
     * exact and subclass matches count; with staticOnly only static methods are searched.
     */
    public static Method findMethod(Class aClass, String name, Class[] types,
            boolean isConvert, boolean staticOnly) {
        List methods = new ArrayList();
        publicMethods(aClass, methods);
        Method result = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < methods.size(); i++) {
            Method m = (Method) methods.get(i);
            if (!m.getName().equals(name)
                    || (staticOnly && !Modifier.isStatic(m.getModifiers())))
                continue;
            int cost = cost(m.getParameterTypes(), types, isConvert);
            if (cost >= 0 && (cost < best || (cost == best
                    && moreSpecific(m.getParameterTypes(), result.getParameterTypes())))) {
                best = cost;
                result = m;
            }
        }
        return result;
    }

    /**
     * The public constructor that the argument types fit best, or null.
     */
    public static Constructor findConstructor(Class aClass, Class[] types) {
        Constructor[] cs = aClass.getConstructors();
        Constructor result = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < cs.length; i++) {
            int cost = cost(cs[i].getParameterTypes(), types, true);
            if (cost >= 0 && (cost < best || (cost == best
                    && moreSpecific(cs[i].getParameterTypes(), result.getParameterTypes())))) {
                best = cost;
                result = cs[i];
            }
        }
        return result;
    }

    /**
     * Methods of public types only, so that a method reached through a non-public class (an
     * inner iterator, say) is invoked through its public interface or superclass.
     */
    private static void publicMethods(Class c, List out) {
        if (Modifier.isPublic(c.getModifiers())) {
            out.addAll(Arrays.asList(c.getMethods()));
            return;
        }
        if (c.getSuperclass() != null)
            publicMethods(c.getSuperclass(), out);
        Class[] is = c.getInterfaces();
        for (int i = 0; i < is.length; i++)
            publicMethods(is[i], out);
    }

    private static boolean moreSpecific(Class[] a, Class[] b) {
        for (int i = 0; i < a.length; i++)
            if (cost(b[i], a[i], true) < 0)
                return false;
        return true;
    }

    /**
     * The summed conversion cost of passing types to params, or -1 when they do not fit.
     */
    private static int cost(Class[] params, Class[] types, boolean isConvert) {
        if (params.length != types.length)
            return -1;
        int sum = 0;
        for (int i = 0; i < params.length; i++) {
            int c = cost(params[i], types[i], isConvert);
            if (c < 0)
                return -1;
            sum += c;
        }
        return sum;
    }

    private static int cost(Class param, Class type, boolean isConvert) {
        if (type == null)
            return param.isPrimitive() ? -1 : 1;
        if (param.equals(type))
            return 0;
        if (!param.isPrimitive() && param.isAssignableFrom(type))
            return 1;
        if (!isConvert)
            return -1;
        if (param.isPrimitive()) {
            // unboxing, then widening
            int boxed = WRAPPERS.indexOf(type);
            Class t = boxed >= 0 ? (Class) PRIMITIVES.get(boxed) : type;
            int base = boxed >= 0 ? 2 : 0;
            if (t.equals(param))
                return base;
            int from = PRIMITIVES.indexOf(t);
            int to = PRIMITIVES.indexOf(param);
            // byte, short and char widen to int and wider; char and short do not meet
            if (from < 0 || to <= from || to == 7 || to < 3 && (from == 2 || to == 2))
                return -1;
            return base + 2 + to - from;
        }
        // boxing, then a reference widening (int to Integer, Number or Object)
        int p = PRIMITIVES.indexOf(type);
        if (p >= 0 && param.isAssignableFrom((Class) WRAPPERS.get(p)))
            return param.equals(WRAPPERS.get(p)) ? 2 : 3;
        return -1;
    }
}
