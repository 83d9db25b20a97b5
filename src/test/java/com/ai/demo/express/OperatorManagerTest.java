/*
 * Checks that code outside the expression engine can register a named function on an Operation's
 * own OperatorManager and then call it from an expression string.
 */
package com.ai.demo.express;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.appframe2.express.ConditionData;
import com.ai.appframe2.express.Operation;
import com.ai.appframe2.express.Operator;
import com.ai.appframe2.express.OperatorManager;

import org.junit.jupiter.api.Test;

/** An application's own function, written outside the engine's package. */
class OperatorManagerTest {
    @Test
    void anApplicationAddsItsOwnFunction() throws Exception {
        Operation own = new Operation(new OperatorManager());
        own.getOperatorManager().addFunction("twice", new Operator() {
            public ConditionData execute(Operation parent, ConditionData[] list) throws Exception {
                long v = ((Number) list[0].getObject(parent)).longValue() * 2;
                return new ConditionData(Long.valueOf(v), Long.class);
            }
        });
        // Traced: 20+1 gives 21, twice doubles it to 42, and the outer +1 makes 43, returned as a
        // Long.
        assertEquals(43L, own.execute("twice(20+1)+1"));
    }
}
