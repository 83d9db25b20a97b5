/*
 * Loads a wrapper class for CfgSubTableBean that WrapBeanClassLoader generates, and builds it over
 * a source container. A column map links the bean's property names to the source's names. The
 * tests check that getters and setters reach the source through the map and that change state is
 * reported under the bean's names. They also check that a read-only wrapper, or an unmapped
 * property, rejects writes.
 */
package com.ai.appframe2.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.subtable.bo.CfgSubTableBean;
import com.ai.appframe2.subtable.cfg.ICfgSubTableValue;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A generated XBeanWrap reads and writes a source container through a column map.
 */
class WrapBeanClassLoaderTest {
  /**
   * Only TABLE_NAME and STATE are mapped, to TN and ST, leaving REMARKS unmapped; the generated
   * class must extend CfgSubTableBean and have a (source, column map, canModify) constructor.
   */
  private static Object wrap(DataContainerInterface source, boolean canModify) throws Exception {
    Class cls = new WrapBeanClassLoader().loadClass("com.ai.appframe2.subtable.bo.CfgSubTableBeanWrap");
    assertEquals(CfgSubTableBean.class, cls.getSuperclass());
    Map colMatch = new HashMap();
    colMatch.put("TABLE_NAME", "TN");
    colMatch.put("STATE", "ST");
    Constructor c = cls.getConstructor(DataContainerInterface.class, Map.class, boolean.class);
    return c.newInstance(source, colMatch, canModify);
  }

  @Test
  void theWrapperForwardsToTheSourceByTheColumnMap() throws Exception {
    DataContainer source = new DataContainer();
    source.initProperty("TN", "INS_PROD");
    source.initProperty("ST", "U");
    ICfgSubTableValue value = (ICfgSubTableValue) wrap(source, true);
    assertEquals("INS_PROD", value.getTableName());
    // REMARKS has no entry in the map, so reading it gives null.
    assertNull(value.getRemarks());
    // setState writes ST in the source, and the wrapper then reports itself modified, with "1"
    // under STATE, the bean's name.
    value.setState("1");
    assertEquals("1", source.get("ST"));
    assertTrue(((DataContainerInterface) value).isModified());
    assertEquals("1", ((DataContainerInterface) value).getNewProperties().get("STATE"));
  }

  @Test
  void aReadOnlyWrapperRefusesChangesAndUnmappedNames() throws Exception {
    DataContainer source = new DataContainer();
    source.initProperty("TN", "INS_PROD");
    ICfgSubTableValue readOnly = (ICfgSubTableValue) wrap(source, false);
    // With canModify false any setter throws; with true, writing the unmapped REMARKS still
    // throws.
    assertThrows(RuntimeException.class, () -> readOnly.setState("1"));
    assertFalse(((DataContainerInterface) readOnly).isPropertyModified("TABLE_NAME"));
    ICfgSubTableValue writable = (ICfgSubTableValue) wrap(source, true);
    assertThrows(RuntimeException.class, () -> writable.setRemarks("x"));
  }
}
