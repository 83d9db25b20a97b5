/*
 * Checks the change state a DataContainer of the SysAttach object type keeps. Values given through
 * set make a row count as new, and values given through initProperty count as already stored. set,
 * delete, unDelete, setStsToOld and setStsToNew then move the container between new, modified and
 * deleted. Each test builds its own container, so the tests share no state.
 */
package com.ai.appframe2.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;

import org.junit.jupiter.api.Test;

/**
 * The state rules the data store saves by: new, modified, deleted, and back to old after a save.
 */
class DataContainerTest {
  /**
   * Looks the type up by name through the factory on each call; the tests rely on it declaring
   * ATTACH_ID and NAME.
   */
  private static ObjectType type() throws Exception {
    return ServiceManager.getObjectTypeFactory().getInstance("com.ai.frame.attach.SysAttach");
  }

  @Test
  void setValuesMakeANewContainerAndSetStsToOldMakesThemInitial() throws Exception {
    DataContainer dc = new DataContainer(type());
    dc.set("ATTACH_ID", 1L);
    // A set on a fresh container marks it new, not modified; setStsToOld clears the new flag and
    // turns the set value into the old value that getOldObj returns.
    assertTrue(dc.isNew());
    assertFalse(dc.isModified());
    dc.setStsToOld();
    assertFalse(dc.isNew());
    assertFalse(dc.isModified());
    assertEquals(1L, dc.getOldObj("ATTACH_ID"));
  }

  @Test
  void aChangedStoredValueIsModifiedAndKeepsItsOldValue() throws Exception {
    DataContainer dc = new DataContainer(type());
    // initProperty fills values as stored, so only the later set of NAME is a change: one new
    // property, "a" kept as its old value, and ATTACH_ID reported among the keys.
    dc.initProperty("ATTACH_ID", 1L);
    dc.initProperty("NAME", "a");
    dc.set("NAME", "b");
    assertTrue(dc.isModified());
    assertEquals("b", dc.get("NAME"));
    assertEquals("a", dc.getOldObj("NAME"));
    assertEquals(1, dc.getNewProperties().size());
    assertEquals(1L, dc.getKeyProperties().get("ATTACH_ID"));
  }

  @Test
  void deleteWinsOverModifiedUntilUndeleted() throws Exception {
    DataContainer dc = new DataContainer(type());
    dc.initProperty("ATTACH_ID", 1L);
    dc.set("NAME", "b");
    // While deleted, the container reports deleted rather than modified; unDelete brings the
    // pending NAME change back into view.
    dc.delete();
    assertTrue(dc.isDeleted());
    assertFalse(dc.isModified());
    dc.unDelete();
    assertTrue(dc.isModified());
  }

  @Test
  void setStsToNewTurnsAStoredRowIntoAnInsert() throws Exception {
    DataContainer dc = new DataContainer(type());
    dc.initProperty("ATTACH_ID", 1L);
    // setStsToNew makes the stored values new ones, so ATTACH_ID is listed among the new
    // properties of the insert.
    dc.setStsToNew();
    assertTrue(dc.isNew());
    assertEquals(1L, dc.getNewProperties().get("ATTACH_ID"));
  }

  @Test
  void aTypedContainerRefusesUnknownPropertiesAndAnUntypedOneTakesAny() throws Exception {
    // A typed container throws on a name its type lacks, while an untyped one takes any name;
    // hasProperty stays false for NAME on a typed container where nothing was set.
    assertThrows(RuntimeException.class, () -> new DataContainer(type()).set("NO_SUCH", "x"));
    DataContainer free = new DataContainer();
    free.set("ANY", "x");
    assertTrue(free.hasPropertyName("ANY"));
    assertFalse(new DataContainer(type()).hasProperty("NAME"));
  }
}
