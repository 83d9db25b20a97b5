/*
 * Checks that brace placeholders in SQL text and table names are replaced by a split table chosen
 * from a routing column's value, using the sub-table rows loaded once before all tests. Routing is
 * tried by Timestamp, by date string, by plain value and by a DataContainer field. Missing routing
 * values, unconfigured tables and wrong value types must raise. A save followed by reads and
 * counts must go to the routed table, inside a transaction that is rolled back at the end.
 */
package com.ai.appframe2.subtable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.bo.BoTestData;
import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Routing to split tables from the sub-table configuration rows, with each converter, and
 * saving and reading through the routed tables.
 */
class SubTableFactoryTest {
  /**
   * Every test's routing depends on these configuration rows, so they are loaded once before any
   * test runs.
   */
  @BeforeAll
  static void config() throws Exception {
    BoTestData.subTables();
  }

  /**
   * Builds a raw one-entry map from routing column to value, the parameter shape that
   * createQuerySQL and retrieveCount take.
   */
  private static Map params(String k, Object v) {
    Map m = new HashMap();
    m.put(k, v);
    return m;
  }

  @Test
  void eachConverterRoutesToItsTable() throws Exception {
    Timestamp march = Timestamp.valueOf("2024-03-05 10:00:00");
    // A Timestamp in March 2024 gives BILL the suffix 202403. LOG, given the string "2024-03-05",
    // gives only 03, so the two tables route the same column through different converters.
    assertEquals("select * from BILL_202403", SubTableFactory.createQuerySQL("select * from {BILL}", params("DONE_DATE", march)));
    assertEquals("select * from LOG_03", SubTableFactory.createQuerySQL("select * from {LOG}", params("DONE_DATE", "2024-03-05")));
    assertEquals("select * from ORD_WEB", SubTableFactory.createQuerySQL("select * from {ORD}", params("CHANNEL", "WEB")));
    DataContainer dc = new DataContainer();
    dc.set("REGION_ID", "571");
    // REGION_ID "571" gives INS_PROD_571, while a name with no braces passes through unchanged.
    assertEquals("INS_PROD_571", SubTableFactory.createTableName("{INS_PROD}", dc));
    assertEquals("plain", SubTableFactory.createTableName("plain", dc));
    // The lowercase "ins_prod" is reported as split, so the lookup ignores case. OFF is not split.
    assertTrue(SubTableFactory.isTableSplit("ins_prod"));
    assertEquals(false, SubTableFactory.isTableSplit("OFF"));
  }

  @Test
  void aMissingRoutingValueOrAnUnconfiguredTableIsRefused() throws Exception {
    // An empty map leaves BILL without its DONE_DATE value.
    assertThrows(Exception.class, () -> SubTableFactory.createQuerySQL("select * from {BILL}", new HashMap()));
    assertThrows(Exception.class, () -> SubTableFactory.createTableName("{INS_PROD}", new DataContainer()));
    assertThrows(Exception.class, () -> SubTableFactory.createQuerySQL("select * from {NOPE}", params("X", "1")));
    // A Long is refused for LOG, whose converter accepted the date string above.
    assertThrows(Exception.class, () -> SubTableFactory.createQuerySQL("select * from {LOG}", params("DONE_DATE", 5L)));
  }

  @Test
  void theDataStoreSavesAndReadsThroughTheRoutedTables() throws Exception {
    Session s = ServiceManager.getSession();
    s.startTransaction();
    try {
      Connection conn = s.getConnection();
      DataContainer dc = new DataContainer(ServiceManager.getObjectTypeFactory().getInstance("com.ai.appframe2.subtable.TestInsProd"));
      dc.set("PROD_ID", 1L);
      dc.set("REGION_ID", "572");
      dc.set("NAME", "a");
      // Saving sets the container's table name to the routed one, INS_PROD_572.
      ServiceManager.getDataStore().save(conn, new DataContainer[] {dc});
      assertEquals("INS_PROD_572", dc.getTableName());
      Map q = params("REGION_ID", "572");
      q.put("id", 1L);
      // The named parameter :id and the routing value share one map, and {INS_PROD} is routed by
      // REGION_ID 572 to the table just written.
      ResultSet rs = ServiceManager.getDataStore().retrieve(conn, "select NAME from {INS_PROD} where PROD_ID = :id", q);
      assertTrue(rs.next());
      assertEquals("a", rs.getString(1));
      rs.close();
      Map p = params("REGION_ID", "571");
      // Region 571 routes to INS_PROD_571, which holds no rows in this transaction, so the count
      // is 0. Switching the same map to 572 counts the one saved row.
      assertEquals(0, ServiceManager.getDataStore().retrieveCount(conn, dc.getObjectType(), null, p, null));
      p.put("REGION_ID", "572");
      assertEquals(1, ServiceManager.getDataStore().retrieveCount(conn, dc.getObjectType(), null, p, null));
    } finally {
      // Rolling back discards the saved row, so nothing stays in the routed table.
      s.rollbackTransaction();
    }
  }
}
