package com.ai.appframe2.express;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 操作符管理器：操作符表、优先级比较、操作数个数及操作符实例的创建。函数通过 addFunction 注册。
 */
public class OperatorManager {
    private static OperatorManager s_default = new OperatorManager();

    /** Binding strength of each operator; a higher number binds tighter. */
    private static final Map PRIORITY = new HashMap();
    /** Fixed operand counts; an operator not listed takes the count found in the text. */
    private static final Map DATA_MEMBER = new HashMap();

    private static void define(String names, int priority, int dataMember) {
        String[] s = names.split(" ");
        for (int i = 0; i < s.length; i++) {
            PRIORITY.put(s[i], new Integer(priority));
            if (dataMember >= 0)
                DATA_MEMBER.put(s[i], new Integer(dataMember));
        }
    }

    static {
        define("or ||", 2, 2);
        define("and &&", 3, 2);
        define("= == != <>", 4, 2);
        define("> >= < <=", 5, 2);
        define("+ -", 6, 2);
        define("* / %", 7, 2);
        define("! cast", 8, -1);
        define("method field new", 9, -1);
        DATA_MEMBER.put("!", new Integer(1));
        DATA_MEMBER.put("cast", new Integer(2));
        DATA_MEMBER.put("field", new Integer(1));
    }

    /** Symbols that parse splits operator text into, besides the operators above. */
    private static final List SYMBOLS = Arrays.asList(new String[] { "(", ")", ",", ";", "." });

    /** Functions of this manager, by name. */
    private Map m_functions = new HashMap();

    public OperatorManager() {
        addFunction("round", new OperatorRound("round"));
    }

    public static OperatorManager getDefaultOperatorManager() {
        return s_default;
    }

    public void addFunction(String name, Operator op) {
        m_functions.put(name, op);
    }

    /**
     * True for the operator symbols, and, or, and the registered functions.
     */
    public boolean isOperator(String name) {
        if (SYMBOLS.contains(name) || m_functions.containsKey(name))
            return true;
        // cast, method, field and new are made by getOpObjectList, never read as a word
        return PRIORITY.containsKey(name) && !name.equals("cast") && !name.equals("method")
                && !name.equals("field") && !name.equals("new");
    }

    /**
     * Compares the operator on top of the stack with the incoming one: 0 push the incoming, 1 pop
     * the top, 2 close a bracket, 3 end of the expression.
     */
    public int compareOp(String top, String in) throws Exception {
        if (top.equals(";") && in.equals(";"))
            return 3;
        if (in.equals("("))
            return 0;
        if (in.equals(")")) {
            if (top.equals("("))
                return 2;
            if (top.equals(";"))
                throw new ExpressException("括号不匹配：多余的 )");
            return 1;
        }
        if (top.equals("(")) {
            if (in.equals(";"))
                throw new ExpressException("括号不匹配：缺少 )");
            return 0;
        }
        if (in.equals(";") || in.equals(","))
            return 1;
        // prefix operators (!, a cast, new, a function) wait for their operand
        if (top.equals(";") || top.equals(",") || isPrefix(in))
            return 0;
        return priority(top) >= priority(in) ? 1 : 0;
    }

    private boolean isPrefix(String name) {
        return name.equals("!") || name.equals("cast") || name.equals("new")
                || m_functions.containsKey(name);
    }

    private int priority(String name) throws Exception {
        Integer p = (Integer) PRIORITY.get(name);
        if (p != null)
            return p.intValue();
        if (m_functions.containsKey(name))
            return 9;
        throw new ExpressException("未知的操作符：" + name);
    }

    /**
     * The fixed operand count of the operator, or -1 when it varies (methods, new, functions).
     */
    public int getDataMember(String name) {
        Integer n = (Integer) DATA_MEMBER.get(name);
        return n == null ? -1 : n.intValue();
    }

    public Operator newInstance(OperatorItem item) throws Exception {
        String name = item.name;
        if (item instanceof OperatorItemMethod)
            return new OperatorMethod(name, ((OperatorItemMethod) item).methodName);
        if (item instanceof OperatorItemField)
            return new OperatorField(name, ((OperatorItemField) item).fieldName);
        if (item instanceof OperatorItemNew)
            return new OperatorNew(name);
        Operator op = (Operator) m_functions.get(name);
        if (op != null)
            return op;
        int p = PRIORITY.containsKey(name) ? priority(name) : 0;
        if (p >= 6 && p <= 7)
            return new OperatorCalculate(name);
        if (p >= 4 && p <= 5)
            return new OperatorEqualsLessMore(name);
        if (p >= 2 && p <= 3)
            return new OperatorAndOr(name);
        if (name.equals("!"))
            return new OperatorNot(name);
        if (name.equals("cast"))
            return new OperatorCast(name);
        throw new ExpressException("未知的操作符：" + name);
    }

    /**
     * Compares two non-null values: numbers of any type by value, otherwise through Comparable.
     */
    public static int compareData(Object o1, Object o2) throws Exception {
        if (o1 instanceof Number && o2 instanceof Number) {
            try {
                return new BigDecimal(o1.toString()).compareTo(new BigDecimal(o2.toString()));
            } catch (NumberFormatException ex) {
                // NaN or Infinity
                return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
            }
        }
        try {
            return ((Comparable) o1).compareTo(o2);
        } catch (ClassCastException ex) {
            throw new ExpressException("不能比较类型(" + o1.getClass().getName() + ")与类型("
                    + o2.getClass().getName() + ")");
        }
    }
}
