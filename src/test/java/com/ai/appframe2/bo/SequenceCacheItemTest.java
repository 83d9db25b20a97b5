/*
 * Draws ids from SequenceCacheItem over two H2 sequences, created once for the class, one for each
 * skip type. It also draws ids from the id generator configured by table rows. ids() runs each run
 * of draws in a transaction that it rolls back, so the sequences advance but no row stays. The
 * asserts fix how each skip type turns one sequence value into a run of ids, and how a
 * SequenceDeal named by class transforms each id. They also fix which inputs are refused.
 */
package com.ai.appframe2.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.bo.idgenerator.interfaces.ISysIdGeneratorSV;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.SequenceDeal;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.service.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Ids from H2 sequences: both skip types, a SequenceDeal, and the id generator's table rows.
 */
class SequenceCacheItemTest {
  /**
   * The data source name from BoTestData, used by both items and by the APPFRAME_STAT lookup.
   */
  static final String DS = BoTestData.DATA_SOURCE;

  /** Adds 1000000 to each id, as a deal class named in an id-generator row would. */
  public static class Plus1000000 implements SequenceDeal {
    /**
     * Example: an id of 50 becomes 1000050.
     */
    public long transferNewId(long newId) {
      return newId + 1000000;
    }
  }

  @BeforeAll
  static void sequences() throws Exception {
    BoTestData.subTables();
    // TEST_SEQ_DB yields 100, 103, 106 and so on, and TEST_SEQ_JVM yields 5, 6, 7; IF NOT EXISTS
    // lets a rerun against the same database pass.
    BoTestData.sql("CREATE SEQUENCE IF NOT EXISTS TEST_SEQ_DB START WITH 100 INCREMENT BY 3",
        "CREATE SEQUENCE IF NOT EXISTS TEST_SEQ_JVM START WITH 5 INCREMENT BY 1");
  }

  /**
   * Draws n ids from one item in one transaction and rolls it back even when a draw throws.
   */
  private static long[] ids(SequenceCacheItem item, int n) throws Exception {
    Session s = ServiceManager.getSession();
    s.startTransaction();
    try {
      long[] result = new long[n];
      for (int i = 0; i < n; i++)
        result[i] = item.getNewId();
      return result;
    } finally {
      s.rollbackTransaction();
    }
  }

  @Test
  void dbSkipTakesASequenceValueThenCountsUpInMemory() throws Exception {
    // Skip type 1 with increment 3, for example: sequence value 100 gives 100, 101 and 102 from
    // memory, then 103, which is ids[0]+3 and still of the form 100+3k.
    long[] ids = ids(new SequenceCacheItem(DS, 1, "TEST_SEQ_DB", 3, null), 4);
    assertEquals(ids[0] + 1, ids[1]);
    assertEquals(ids[0] + 2, ids[2]);
    assertEquals(ids[0] + 3, ids[3]);
    assertEquals(0, (ids[3] - 100) % 3);
  }

  @Test
  void jvmSkipMultipliesTheSequenceValueAndADealTransformsIt() throws Exception {
    // Skip type 2 multiplies by 10, then the deal adds 1000000: sequence value 5 gives 1000050 up
    // to 1000059, and the next value 6 gives 1000060, so ids[10] is ids[0]+10 and never below
    // 1000050.
    long[] ids = ids(new SequenceCacheItem(DS, 2, "TEST_SEQ_JVM", 10, Plus1000000.class.getName()), 11);
    assertEquals(0, (ids[0] - 1000000) % 10);
    assertEquals(ids[0] + 9, ids[9]);
    assertEquals(ids[0] + 10, ids[10]);
    assertTrue(ids[0] >= 1000050);
  }

  @Test
  void anUnknownSkipTypeAndAZeroIncrementAreRefused() throws Exception {
    // Skip type 3 fails only on the first draw, while an increment of 0 is refused by the
    // constructor.
    assertThrows(Exception.class, () -> ids(new SequenceCacheItem(DS, 3, "TEST_SEQ_DB", 1, null), 1));
    assertThrows(AIException.class, () -> new SequenceCacheItem(DS, 1, "TEST_SEQ_DB", 0, null));
  }

  @Test
  void theIdGeneratorHandsOutIdsPerTableRow() throws Exception {
    Session s = ServiceManager.getSession();
    s.startTransaction();
    try {
      // The SYS_ATTACH row gives consecutive ids, the data-source form does the same for
      // APPFRAME_STAT, and a table with no row throws AIException.
      long a = ServiceManager.getIdGenerator().getNewId("SYS_ATTACH");
      long b = ServiceManager.getIdGenerator().getNewId("SYS_ATTACH");
      assertEquals(a + 1, b);
      long stat = ServiceManager.getIdGenerator().getNewId(DS, "APPFRAME_STAT");
      assertEquals(stat + 1, ServiceManager.getIdGenerator().getNewId(DS, "APPFRAME_STAT"));
      assertThrows(AIException.class, () -> ServiceManager.getIdGenerator().getNewId("NO_SUCH_TABLE"));
    } finally {
      s.rollbackTransaction();
    }
  }

  @Test
  void theIdGeneratorServiceListsTheRows() throws Exception {
    // The service is looked up by interface name, and its beans are keyed by TABLE_NAME to check
    // the sequence and history table each row names.
    ISysIdGeneratorSV sv = (ISysIdGeneratorSV) ServiceFactory.getService("com.ai.appframe2.bo.idgenerator.ISysIdGeneratorSV");
    Map rows = new HashMap();
    SysIdGeneratorBean[] beans = sv.getAllSysIdGeneratorBeans();
    for (int i = 0; i < beans.length; i++)
      rows.put(beans[i].get(SysIdGeneratorBean.S_TableName), beans[i]);
    assertEquals("SEQ_SYS_ATTACH", ((SysIdGeneratorBean) rows.get("SYS_ATTACH")).getSequenceName());
    assertEquals("H_SYS_USER_DESKTOP", ((SysIdGeneratorBean) rows.get("SYS_USER_DESKTOP")).getHisTableName());
  }
}
