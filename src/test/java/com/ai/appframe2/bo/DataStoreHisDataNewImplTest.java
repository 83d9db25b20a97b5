/*
 * Saves business objects through the data store from ServiceManager.getDataStore() and reads them
 * back. Each test uses one connection inside a transaction that start opens and end rolls back, so
 * no row outlives a test. Single containers and arrays go through save or saveBatch, and reads use
 * retrieve and retrieveCount with :name parameters. The two SysUserDesktop tests first put a user
 * in SessionManager. They then check the rows written to H_SYS_USER_DESKTOP and the OP_ID, ORG_ID,
 * DONE_CODE and EXPIRE_DATE columns filled on save.
 */
package com.ai.appframe2.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.common.SessionManager;
import com.ai.frame.loginmgr.local.LocalUserInfoImpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Saving business objects through ServiceManager.getDataStore() in a transaction: insert, update,
 * delete, batches, reading back with :name conditions, and the history rows and filled columns
 * of an entity the id generator marks for history.
 */
class DataStoreHisDataNewImplTest {
  private Session session;
  private Connection conn;

  /**
   * Sets up the sub-table configuration through BoTestData once for the class, before any test
   * opens a session.
   */
  @BeforeAll
  static void subTables() throws Exception {
    BoTestData.subTables();
  }

  @BeforeEach
  void start() throws Exception {
    // The connection is taken after startTransaction, so every save and read of a test runs inside
    // that transaction.
    session = ServiceManager.getSession();
    session.startTransaction();
    conn = session.getConnection();
  }

  @AfterEach
  void end() throws Exception {
    // The rollback undoes every row a test wrote; clearing the user keeps the user set by the
    // history tests out of later tests.
    session.rollbackTransaction();
    SessionManager.setUser(null);
  }

  private static ObjectType attach() throws Exception {
    return ServiceManager.getObjectTypeFactory().getInstance("com.ai.frame.attach.SysAttach");
  }

  /**
   * A raw map holding one named value, bound to the :k placeholder of a condition or statement.
   */
  private static Map params(String k, Object v) {
    Map m = new HashMap();
    m.put(k, v);
    return m;
  }

  /**
   * The ATTACH_ID comes from the id generator for the type, so repeated calls within a test give
   * distinct keys.
   */
  private DataContainer newAttach(String name) throws Exception {
    DataContainer dc = new DataContainer(attach());
    dc.set("ATTACH_ID", ServiceManager.getIdGenerator().getNewId(attach()));
    dc.set("NAME", name);
    return dc;
  }

  /**
   * Reads the SysAttach rows whose NAME equals the argument through the :name condition, returned
   * as DataContainer instances.
   */
  private DataContainerInterface[] byName(String name) throws Exception {
    return ServiceManager.getDataStore().retrieve(conn, DataContainer.class, attach(), null, "NAME = :name",
        params("name", name), -1, -1, false, false, null);
  }

  @Test
  void aContainerIsInsertedUpdatedAndDeleted() throws Exception {
    DataContainer dc = newAttach("job1");
    dc.set("FILE_NAME", "a.txt");
    // The first save inserts the new container; the second, after FILE_NAME changes, updates the
    // same row, which reads back with b.txt and the same key.
    ServiceManager.getDataStore().save(conn, dc);
    dc.set("FILE_NAME", "b.txt");
    ServiceManager.getDataStore().save(conn, dc);
    DataContainerInterface[] read = byName("job1");
    assertEquals(1, read.length);
    assertEquals("b.txt", read[0].get("FILE_NAME"));
    assertEquals(dc.get("ATTACH_ID"), read[0].get("ATTACH_ID"));
    // A retrieved container counts as stored, so delete followed by save removes the row and the
    // count for job1 falls to zero.
    read[0].delete();
    ServiceManager.getDataStore().save(conn, read[0]);
    assertEquals(0, ServiceManager.getDataStore().retrieveCount(conn, attach(), "NAME = :name", params("name", "job1"), null));
  }

  @Test
  void aBatchInsertsUpdatesAndDeletesTogether() throws Exception {
    DataContainer[] dcs = {newAttach("batch"), newAttach("batch"), newAttach("batch")};
    dcs[2].set("FILE_NAME", "c.txt"); // another column set, so another statement group
    // Saving the array inserts all three rows under the name batch.
    ServiceManager.getDataStore().save(conn, dcs);
    assertEquals(3, byName("batch").length);
    dcs[0].set("NAME", "moved");
    dcs[1].delete();
    DataContainer added = newAttach("batch");
    // One call carries an update, a delete, an unchanged row and an insert: of the three batch
    // rows one is renamed and one deleted, and the added row joins, leaving 3 - 1 - 1 + 1 = 2.
    ServiceManager.getDataStore().saveBatch(conn, new DataContainerInterface[] {dcs[0], dcs[1], dcs[2], added});
    assertEquals(2, byName("batch").length);
    assertEquals(1, byName("moved").length);
  }

  @Test
  void updateAndDeleteFindTheRowByItsOldKey() throws Exception {
    DataContainer dc = newAttach("rekey");
    ServiceManager.getDataStore().save(conn, dc);
    Object oldId = dc.get("ATTACH_ID");
    // Changing the key and saving updates the row by its old key, so the new ATTACH_ID is what
    // reads back under the name rekey.
    dc.set("ATTACH_ID", ((Long) oldId).longValue() + 100000);
    ServiceManager.getDataStore().save(conn, dc);
    assertEquals(dc.get("ATTACH_ID"), byName("rekey")[0].get("ATTACH_ID"));
    // A container holding only NAME, with no ATTACH_ID, cannot be updated (AIException), its
    // delete fails as well, and an untyped empty container is refused.
    DataContainer keyless = new DataContainer(attach());
    keyless.initProperty("NAME", "rekey");
    keyless.set("NAME", "x");
    assertThrows(AIException.class, () -> ServiceManager.getDataStore().save(conn, keyless));
    keyless.delete();
    assertThrows(Exception.class, () -> ServiceManager.getDataStore().save(conn, keyless));
    assertThrows(AIException.class, () -> ServiceManager.getDataStore().save(conn, new DataContainer()));
  }

  @Test
  void propertiesMappedToOtherColumnsAreSavedUnderThem() throws Exception {
    // TEST_TOY is created on this connection if missing; the TestToy properties TOY_ID and
    // TOY_NAME are saved into its ID and LABEL columns, which the plain SQL read below checks.
    conn.createStatement().execute("CREATE TABLE IF NOT EXISTS TEST_TOY (ID NUMBER(12) PRIMARY KEY, LABEL VARCHAR2(20))");
    ObjectType toy = ServiceManager.getObjectTypeFactory().getInstance("com.ai.appframe2.bo.TestToy");
    DataContainer[] dcs = new DataContainer[3];
    for (int i = 0; i < dcs.length; i++) {
      dcs[i] = new DataContainer(toy);
      dcs[i].set("TOY_ID", 900L + i);
      dcs[i].set("TOY_NAME", "t" + i);
    }
    ServiceManager.getDataStore().save(conn, dcs[0]);
    dcs[0].set("TOY_NAME", "one");
    ServiceManager.getDataStore().save(conn, dcs[0]);
    // The array save inserts 901 and 902; the next array save updates 901 and deletes 902 in one
    // call.
    ServiceManager.getDataStore().save(conn, new DataContainerInterface[] {dcs[1], dcs[2]});
    dcs[1].set("TOY_NAME", "batch");
    dcs[2].delete();
    ServiceManager.getDataStore().save(conn, new DataContainerInterface[] {dcs[1], dcs[2]});
    // The plain query reads columns by name, so it shows where the mapped properties went; with
    // 902 deleted, only 900 and 901 remain.
    ResultSet rs = ServiceManager.getDataStore().retrieve(conn, "select ID, LABEL from TEST_TOY order by ID", new HashMap());
    rs.next();
    assertEquals("900 one", rs.getLong(1) + " " + rs.getString(2));
    rs.next();
    assertEquals("901 batch", rs.getLong(1) + " " + rs.getString(2));
    assertFalse(rs.next());
    rs.close();
    dcs[0].delete();
    ServiceManager.getDataStore().save(conn, dcs[0]);
    // After 900 is deleted, a count with no condition finds only 901.
    assertEquals(1, ServiceManager.getDataStore().retrieveCount(conn, toy, null, new HashMap(), null));
  }

  @Test
  void aHistoryEntityCopiesTheOldRowAndFillsTheDoneColumns() throws Exception {
    // User 7 of org 8 is expected back in OP_ID and ORG_ID of the saved row and in H_OP_ID of the
    // history row.
    LocalUserInfoImpl user = new LocalUserInfoImpl();
    user.setID(7);
    user.setOrgId(8);
    SessionManager.setUser(user);
    DataContainer dc = new DataContainer(ServiceManager.getObjectTypeFactory().getInstance("com.ai.frame.desktopui.bo.SysUserDesktop"));
    long id = ServiceManager.getIdGenerator().getNewId(dc.getObjectType());
    dc.set("DESK_PICT_ID", id);
    dc.set("DISP_TEXT", "first");
    // Insert, then update: the update copies the old row, with DISP_TEXT "first", into
    // H_SYS_USER_DESKTOP with H_STATE 0 and the user's id.
    ServiceManager.getDataStore().save(conn, dc);
    dc.set("DISP_TEXT", "second");
    ServiceManager.getDataStore().save(conn, dc);
    ResultSet rs = ServiceManager.getDataStore().retrieve(conn,
        "select H_STATE, DISP_TEXT, H_OP_ID, H_DONE_CODE from H_SYS_USER_DESKTOP where DESK_PICT_ID = :id", params("id", id));
    rs.next();
    assertEquals(0, rs.getInt(1));
    assertEquals("first", rs.getString(2));
    assertEquals(7, rs.getLong(3));
    assertNotNull(rs.getObject(4));
    rs.close();
    rs = ServiceManager.getDataStore().retrieve(conn,
        "select OP_ID, ORG_ID, DONE_CODE, EXPIRE_DATE from SYS_USER_DESKTOP where DESK_PICT_ID = :id", params("id", id));
    rs.next();
    assertEquals(7, rs.getLong(1));
    assertEquals(8, rs.getLong(2));
    assertNotNull(rs.getObject(3));
    // EXPIRE_DATE is filled with a date in the year 2099.
    assertEquals(2099, rs.getTimestamp(4).toLocalDateTime().getYear());
    rs.close();
    // The delete writes a second history row, so the closing delete removes two rows: the one from
    // the update and the one from the delete.
    dc.delete();
    ServiceManager.getDataStore().save(conn, dc);
    assertEquals(2, ServiceManager.getDataStore().execute(conn,
        "delete from H_SYS_USER_DESKTOP where DESK_PICT_ID = :id", params("id", id)));
  }

  @Test
  void aBatchOfAHistoryEntityCopiesEachChangedRow() throws Exception {
    LocalUserInfoImpl user = new LocalUserInfoImpl();
    user.setID(7);
    SessionManager.setUser(user);
    ObjectType desktop = ServiceManager.getObjectTypeFactory().getInstance("com.ai.frame.desktopui.bo.SysUserDesktop");
    DataContainer[] dcs = {new DataContainer(desktop), new DataContainer(desktop)};
    for (int i = 0; i < dcs.length; i++) {
      dcs[i].set("DESK_PICT_ID", ServiceManager.getIdGenerator().getNewId(desktop));
      dcs[i].set("USER_ID", 4242L);
    }
    // Saving the array inserts both rows with USER_ID 4242, which the history query filters on.
    ServiceManager.getDataStore().save(conn, dcs);
    dcs[0].set("POS_X", 1L);
    dcs[1].delete();
    // The second save updates dcs[0] and deletes dcs[1]; ordered by H_STATE, the rows read back
    // are -1 and then 0, the 0 row written with H_OP_ID 7, as for the update in the previous test.
    ServiceManager.getDataStore().save(conn, dcs);
    ResultSet rs = ServiceManager.getDataStore().retrieve(conn,
        "select H_STATE, H_OP_ID from H_SYS_USER_DESKTOP where USER_ID = :u order by H_STATE", params("u", 4242L));
    rs.next();
    assertEquals(-1, rs.getInt(1));
    rs.next();
    assertEquals(0, rs.getInt(1));
    assertEquals(7, rs.getLong(2));
    rs.close();
  }
}
