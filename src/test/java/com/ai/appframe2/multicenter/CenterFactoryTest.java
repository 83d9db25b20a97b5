/*
 * CenterFactory keeps a stack of center infos. Pushing looks up the center for a type and value,
 * and the data source and server context mappings follow the top entry; with an empty stack, names
 * pass through unchanged.
 */
package com.ai.appframe2.multicenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Centers and routes from center.module, region-center.properties and AIConfig.xml. */
class CenterFactoryTest {

    @AfterEach
    void empty() {
        // Empties the stack after each test so that pushed centers don't leak into the next one.
        CenterFactory.setCenterInfoEmpty();
    }

    @Test
    void pushPeekPopAndMappings() throws Exception {
        assertTrue(CenterFactory.isMultCenter());
        assertNull(CenterFactory.peekCenterInfo());
        assertEquals("base", CenterDataSourceMapping.getDataSourceName("base"));

        CenterFactory.pushCenterInfo("regionid", "571");
        assertEquals("1", CenterFactory.peekCenterInfo().getCenter());
        assertEquals("571", CenterFactory.peekCenterInfo().getRegion());
        // Region 571 is in center 1: base maps to base1, and /appframe gets the region appended.
        assertEquals("base1", CenterDataSourceMapping.getDataSourceName("base"));
        assertEquals("/appframe571", CenterServerContextMapping.getContextName("/appframe"));

        CenterFactory.pushCenterInfo("regionid", "573");
        // Region 573 in center 2 gives base2 but leaves the context as it is, and other has no
        // mapping at all.
        assertEquals("base2", CenterDataSourceMapping.getDataSourceName("base"));
        assertEquals("/appframe", CenterServerContextMapping.getContextName("/appframe"));
        assertEquals("other", CenterDataSourceMapping.getDataSourceName("other"));

        CenterFactory.popCenterInfo();
        assertEquals("571", CenterFactory.peekCenterInfo().getRegion());
        CenterFactory.popCenterInfo();
        assertNull(CenterFactory.peekCenterInfo());
        assertEquals("base", CenterDataSourceMapping.getDataSourceName("base"));
    }

    @Test
    void valueWithNoCenterOrTypeWithNoRoute() throws Exception {
        CenterFactory.pushCenterInfo("regionid", "571");
        // An unknown value and a type without a route both throw, leaving the earlier push on top.
        assertThrows(Exception.class, () -> CenterFactory.pushCenterInfo("regionid", "999"));
        assertThrows(Exception.class, () -> CenterFactory.pushCenterInfo("custid", "571"));
        assertEquals("571", CenterFactory.peekCenterInfo().getRegion());
    }
}
