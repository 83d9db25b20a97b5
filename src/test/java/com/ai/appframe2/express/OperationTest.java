/*
 * Runs the expression engine Operation on arithmetic, comparisons, logical operators, string
 * concatenation, Java static calls, constructors, fields and :name parameters. bound supplies
 * values through an OperationDataInterface backed by one map, so changing the map changes later
 * results. getOpObjectList compiles an expression once to an array, and executeByCResult evaluates
 * that array again against the current values.
 */
package com.ai.appframe2.express;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OperationTest {

    /** Values bound through the data interface, as a caller of the engine hands them in. */
    static Operation bound(final Map values) {
        // All four methods read and write the same map, so parameters and attributes share one
        // namespace.
        return new Operation(new OperationDataInterface() {
            public Object getParameterValue(String name) { return values.get(name); }
            public void setParameterValue(String name, Object o) { values.put(name, o); }
            public Object getAttrValue(String name) { return values.get(name); }
            public void setAttrValue(String name, Object o) { values.put(name, o); }
        });
    }

    @Test
    void evaluatesExpressions() throws Exception {
        // Integer literals yield a Long: 1+2*3 gives 7L.
        assertEquals(7L, new Operation().execute("1+2*3"));

        Map values = new HashMap();
        values.put("a", 10);
        values.put("b", "x");
        Operation op = bound(values);
        // Compiled once; evaluating it again after a becomes 3 re-reads :a and gives FALSE.
        Object[] rpn = op.getOpObjectList(":a > 5 and :b == 'x'");
        assertEquals(Boolean.TRUE, op.executeByCResult(rpn));
        values.put("a", 3);
        assertEquals(Boolean.FALSE, op.executeByCResult(rpn));

        Operation calls = new Operation();
        // Results of Java calls keep the method's return type, as Integer 4 here shows, and
        // round(10.001,2) gives the Double 10.0.
        assertEquals(4, calls.execute("java.lang.Math.max(3,4)"));
        assertEquals(3, calls.execute("new java.lang.StringBuilder('ab').append(1).length()"));
        assertEquals(Integer.MAX_VALUE, calls.execute("Integer.MAX_VALUE"));
        assertEquals(10.0, calls.execute("round(10.001,2)"));
    }

    @Test
    void precedenceAndBrackets() throws Exception {
        Operation op = new Operation();
        assertEquals(9L, op.execute("(1+2)*3"));
        // Operators of one level group left to right: 10-4-3 is (10-4)-3 = 3, and 2*(3+4)%5 is
        // 14%5 = 4.
        assertEquals(3L, op.execute("10-4-3"));
        assertEquals(4L, op.execute("2*(3+4)%5"));
        assertEquals(3.5, op.execute("7.0/2"));
        // and binds tighter than or: (true and true) or false gives TRUE.
        assertEquals(Boolean.TRUE, op.execute("1+2 > 2 and !(1 > 2) or 1 > 2"));
        assertThrows(ExpressException.class, () -> op.execute("(1+2"));
    }

    @Test
    void comparesMixedNumberTypes() throws Exception {
        Map values = new HashMap();
        values.put("d", new BigDecimal("3.00"));
        Operation op = bound(values);
        // Numbers of different types compare by value: 1 equals 1.0, and BigDecimal 3.00 equals
        // both 3 and 3L.
        assertEquals(Boolean.TRUE, op.execute("1 == 1.0"));
        assertEquals(Boolean.TRUE, op.execute("2L > 1 && 3 > 2.5"));
        assertEquals(Boolean.TRUE, op.execute(":d <= 3 and :d >= 3L"));
        // an int and a long widen to max(long,long)
        assertEquals(3L, op.execute("java.lang.Math.max(2L, 3)"));
    }

    @Test
    void concatenatesStrings() throws Exception {
        Operation op = new Operation();
        // Evaluated left to right: 'a'+1 is "a1", then "a12"; in "x"+1*2 the product comes first;
        // with a number on the left, '2' is added as a number, giving 3L.
        assertEquals("a12", op.execute("'a' + 1 + 2"));
        assertEquals("x2", op.execute("\"x\" + 1*2"));
        assertEquals(3L, op.execute("1 + '2'"));
    }

    /** A subclass that resolves attributes itself, as Test does, also gives their types. */
    @Test
    void aSubclassesAttributesTypeTheMethodCall() throws Exception {
        Operation op = new Operation() {
            // S resolves to "abcd" and A to "c", so the call is indexOf with a String and returns
            // 2.
            public Object getAttrValue(String name) { return name.equals("S") ? "abcd" : "c"; }
        };
        assertEquals(2, op.execute("S.indexOf(A)"));
    }

    @Test
    void unknownNameOrMethodFails() throws Exception {
        // A name that resolves nowhere fails with a message naming getAttrValue; an unknown method
        // names its signature with argument types, nosuch(int).
        Exception e = assertThrows(Exception.class, () -> new Operation().execute("nosuch + 1"));
        assertTrue(e.getMessage().contains("getAttrValue"), e.getMessage());
        e = assertThrows(ExpressException.class,
                () -> new Operation().execute("java.lang.Math.nosuch(1)"));
        assertTrue(e.getMessage().contains("nosuch(int)"), e.getMessage());
    }
}
