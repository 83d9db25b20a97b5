/*
 * Runs ServiceFactory on the shipped service config plus the demo module. It covers how each demo
 * id is built and proxied, the listener events collected in RecordingHandle.EVENTS, and
 * transaction outcomes read back from SVC_DEMO_ROW. It also covers lookups by id, class and
 * pattern, routing by center, service caches, monitor posting, and the JBoss and EJB types.
 * demoModule must add the module and create the table before any test runs. rows and count each
 * run in a transaction of their own that they commit. The tests share static state, such as the
 * module registry, EVENTS and the center stack, so each test restores what it changes.
 */
package com.ai.appframe2.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.cache.CacheFactory;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.monitor.CallInfo;
import com.ai.appframe2.monitor.CallManager;
import com.ai.appframe2.monitor.ClientInfo;
import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;
import com.ai.appframe2.monitor.poster.rule.MonitorRuleConfig;
import com.ai.appframe2.monitor.poster.rule.MonitorRuleFilter;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.service.proxy.AOPProxy;
import com.ai.appframe2.service.proxy.JBossProxy;
import com.ai.appframe2.util.XmlUtil;
import com.ai.demo.service.RecordingHandle;
import com.ai.monitor.stat.db.AppframeStatBean;
import com.ai.monitor.stat.db.IAppframeStatValue;
import com.ai.demo.service.impl.AccountSVImpl;
import com.ai.demo.service.interfaces.IAccountSV;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ServiceFactory on the shipped service config plus the demo module of the tests.
 */
class ServiceFactoryTest {
  /**
   * Every demo id is this prefix plus a short name, for example com.ai.demo.service.SingletonSV.
   */
  private static final String DEMO = "com.ai.demo.service.";

  @BeforeAll
  static void demoModule() throws Exception {
    // The demo ids resolve only after this module is added, so it must come before any sv call.
    ServiceFactory.addModule("service/demo-services.xml");
    Session session = ServiceManager.getSession();
    session.startTransaction();
    try {
      Statement st = session.getConnection().createStatement();
      // "if not exists" lets setup rerun on a database that already has the table; the commit
      // makes the table visible to the services' own transactions.
      st.execute("create table if not exists SVC_DEMO_ROW(ID NUMBER(12))");
      st.close();
      session.commitTransaction();
    } catch (Exception e) {
      // Rolls back and rethrows, so a failed setup fails the whole class instead of leaving a
      // transaction open.
      session.rollbackTransaction();
      throw e;
    }
  }

  private static IAccountSV sv(String id) {
    return (IAccountSV) ServiceFactory.getService(DEMO + id);
  }

  /**
   * Returns the IDs in ascending order. The commit sits in finally, so the transaction is ended
   * even when the query throws.
   */
  private static List<Long> rows() throws Exception {
    Session session = ServiceManager.getSession();
    session.startTransaction();
    try {
      Connection conn = session.getConnection();
      Statement st = conn.createStatement();
      ResultSet rs = st.executeQuery("select ID from SVC_DEMO_ROW order by ID");
      List<Long> result = new ArrayList<Long>();
      while (rs.next()) {
        result.add(Long.valueOf(rs.getLong(1)));
      }
      st.close();
      return result;
    } finally {
      session.commitTransaction();
    }
  }

  @Test
  void localTypes() throws Exception {
    assertEquals(AccountSVImpl.class, sv("SelfSV").getClass());
    IAccountSV simple = sv("SimpleSV");
    // A simple id builds a new object per lookup, while a singleton id returns the same proxy each
    // time.
    assertNotSame(simple, sv("SimpleSV"));
    assertEquals("simple:x", simple.echo("x"));
    IAccountSV singleton = sv("SingletonSV");
    assertSame(singleton, sv("SingletonSV"));
    assertTrue(((AOPProxy) singleton).getTargetObject() instanceof AccountSVImpl);
    assertEquals("true:MONITOR", singleton.where());
    assertEquals("true:base", sv("JoinSV").where());

    // EVENTS is static and shared, so it is cleared first. Each call then records before, ok or
    // exception, and after, keyed by the declared signature: add(1, 2) is logged as add(long,int).
    RecordingHandle.EVENTS.clear();
    assertEquals("a", singleton.echo("a"));
    assertEquals(3L, singleton.add(1, 2));
    String echo = DEMO + "SingletonSV.echo(java.lang.String)";
    String add = DEMO + "SingletonSV.add(long,int)";
    assertEquals(Arrays.asList("before:echo:" + echo, "ok:echo:" + echo, "after:echo:" + echo,
        "before:add:" + add, "ok:add:" + add, "after:add:" + add), RecordingHandle.EVENTS);
    RecordingHandle.EVENTS.clear();
    // On a thrown exception, "exception" replaces "ok" and "after" still follows. CallManager is
    // left with no call on its stack.
    assertThrows(NullPointerException.class, () -> singleton.echo(null));
    assertEquals(Arrays.asList("before:echo:" + echo, "exception:echo:" + echo, "after:echo:" + echo), RecordingHandle.EVENTS);
    assertNull(CallManager.peekCall());

    // The interface class resolves to the virtual AccountSV id. getServiceNoVModule returns null
    // for that virtual id but finds declared ids such as SingletonSV.
    IAccountSV byClass = (IAccountSV) ServiceFactory.getService(IAccountSV.class);
    assertTrue(ServiceFactory.getServiceFactoryInterface().getServiceDefine(DEMO + "AccountSV").isVirtual());
    assertEquals("b", byClass.echo("b"));
    assertNull(ServiceFactory.getServiceNoVModule(DEMO + "AccountSV"));
    assertSame(singleton, ServiceFactory.getServiceNoVModule(DEMO + "SingletonSV"));
    assertSame(IAccountSV.class, ServiceFactory.getSeviceInterface(DEMO + "SelfSV"));
    assertSame(AppframeStatBean.class, ServiceFactory.getValueInterfaceImplClass(IAppframeStatValue.class));
    Object[] all = ServiceFactory.getServiceOnAllService(DEMO + "SingletonSV");
    // The array is typed by the service interface, not Object, and its first element is the same
    // singleton proxy.
    assertEquals(IAccountSV.class, all.getClass().getComponentType());
    assertSame(singleton, all[0]);
    // The pattern does not start the ids, since they begin with com.ai., yet it matches the demo
    // ids that contain it.
    assertTrue(Arrays.asList(ServiceFactory.getSeviceIds("demo.service.S")).containsAll(
        Arrays.asList(DEMO + "SelfSV", DEMO + "SimpleSV", DEMO + "SingletonSV")));

    // reload drops the added module, as the null lookup shows. Re-adding it keeps the demo ids
    // available to tests that run after this one.
    ServiceFactory.reload();
    assertNull(ServiceFactory.getServiceNoVModule(DEMO + "SelfSV"));
    ServiceFactory.addModule("service/demo-services.xml");
    assertEquals(AccountSVImpl.class, sv("SelfSV").getClass());
  }

  @Test
  void listenersFollowTheirMethodPatterns() {
    // SingletonSV listens with "none;ec*", "add(long,int)" and "add(int)": one of each phase.
    RecordingHandle.EVENTS.clear();
    // Each call records before, ok and after once, so the two calls make 6 events; JoinSV's calls
    // record none.
    sv("SingletonSV").add(1, 1);
    sv("SingletonSV").echo("e");
    assertEquals(6, RecordingHandle.EVENTS.size());
    RecordingHandle.EVENTS.clear();
    sv("JoinSV").echo("e");
    assertTrue(RecordingHandle.EVENTS.isEmpty());
  }

  @Test
  void transactionTypesAroundAFailingMethod() throws Exception {
    // The row inserted before the failure is rolled back, so 10 is absent. With insertThenCall,
    // the called id decides the fate of the second row, id plus 1: under NewSV, 21 is missing
    // while 20 stays, and under JoinSV both 30 and 31 stay.
    assertThrows(IllegalStateException.class, () -> sv("JoinSV").insertAndFail(10));
    assertFalse(rows().contains(Long.valueOf(10)));
    sv("JoinSV").insertThenCall(20, DEMO + "NewSV");
    assertTrue(rows().contains(Long.valueOf(20)));
    assertFalse(rows().contains(Long.valueOf(21)));
    sv("JoinSV").insertThenCall(30, DEMO + "JoinSV");
    assertTrue(rows().containsAll(Arrays.asList(Long.valueOf(30), Long.valueOf(31))));
  }

  @Test
  void routedMethodPushesTheCenterOfItsArgument() {
    // echo declares no exception; a region without a center fails the call and pops nothing
    IAccountSV routed = sv("RouteSV");
    assertEquals("571", routed.echo("571"));
    // Pushes c1 so the test can check that the failed call leaves the caller's entry on top. The
    // pop in finally leaves the stack empty, as the last assert requires.
    CenterFactory.pushCenterInfoDirect("c1", "r1");
    try {
      assertThrows(RuntimeException.class, () -> routed.echo("999"));
      assertEquals("c1", CenterFactory.peekCenterInfo().getCenter());
    } finally {
      CenterFactory.popCenterInfo();
    }
    assertNull(CenterFactory.peekCenterInfo());
  }

  @Test
  void theLongestMappingPrefixWins() {
    ServiceFactoryInterface factory = ServiceFactory.getServiceFactoryInterface();
    // An undeclared monitor-package id gets the singleton type with the MONITOR data source,
    // another com.ai.appframe2 id gets singleton with none, and a demo dao id gets the self type.
    ServiceModuleDefine.ServicImplDefine monitor = factory.getServiceDefine("com.ai.appframe2.monitor.XxDAO").getUseServicImplDefine();
    assertEquals("singleton", monitor.getType());
    assertEquals("MONITOR", monitor.getDataSourceName());
    ServiceModuleDefine.ServicImplDefine other = factory.getServiceDefine("com.ai.appframe2.other.XxDAO").getUseServicImplDefine();
    assertEquals("singleton", other.getType());
    assertNull(other.getDataSourceName());
    assertEquals("self", factory.getServiceDefine("com.ai.demo.dao.XxDAO").getUseServicImplDefine().getType());
  }

  @Test
  void virtualIdWithNoClass() {
    // An undeclared id under the demo prefix gets a virtual define whose names are derived from
    // it: NoSuchSV gives interfaces.INoSuchSV and impl.NoSuchSVImpl. getService then fails with a
    // message naming that interface.
    ServiceModuleDefine.ServicItemDefine define = ServiceFactory.getServiceFactoryInterface().getServiceDefine(DEMO + "NoSuchSV");
    assertTrue(define.isVirtual());
    assertEquals(DEMO + "interfaces.INoSuchSV", define.getInterfaceName());
    assertEquals(DEMO + "impl.NoSuchSVImpl", ((ServiceModuleDefine.ServicImplPojoDefine) define.getUseServicImplDefine()).getImplClass());
    RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService(DEMO + "NoSuchSV"));
    assertTrue(e.getMessage().contains(DEMO + "interfaces.INoSuchSV"));
  }

  @Test
  void serviceCacheLoadsThroughTheService() throws Exception {
    CacheFactory caches = CacheFactory.getInstance();
    // The cache calls settings(String,long) on SingletonSV with the parameters p and 7, and the
    // test expects the value p stored under the key p7.
    caches.init(XmlUtil.parseXml(new ByteArrayInputStream(("<initial><cache type='service' key='DEMO_SETTINGS'>"
        + "<impl id='" + DEMO + "SingletonSV' method='settings(String,long)' param='p,7'/></cache></initial>").getBytes("UTF-8"))));
    assertEquals("p", caches.getData("DEMO_SETTINGS", "p7"));
  }

  @Test
  void monitorRulesPostThroughTheirService() throws Exception {
    // A cost-time rule with a threshold of 0 selects the call, whose start of 1000 and end of 1001
    // give a cost of 1. The post service writes MONITOR_DATA later, hence the polling below.
    MonitorRuleConfig config = new MonitorRuleConfig(new ByteArrayInputStream(("<monitorrules><monitorfilter name='post'>"
        + "<ruleset name='all' enable='true'><rule name='any' class='com.ai.appframe2.monitor.poster.rule.CostTimeMonitorRule'>"
        + "<param name='costtime' value='0'/></rule></ruleset>"
        + "<postservice id='com.ai.monitor.trace.MonitorFactoryDB'/></monitorfilter></monitorrules>").getBytes("UTF-8")));
    MonitorRuleFilter filter = new MonitorRuleFilter();
    filter.setFilterConfig(config.getMonitorfilters()[0]);
    try {
      filter.doFilter(new MonitorDataRawStruct[] {
          new MonitorDataRawStruct(new ClientInfo(), new CallInfo("service-post-check", null), 1000, 1001, null, "OK", null)});
    } finally {
      filter.destroy();
    }
    // Polls every 500 ms for up to 15 seconds before failing with "no monitor record written".
    long end = System.currentTimeMillis() + 15000;
    while (count("select count(*) from MONITOR_DATA where STATEMENT_STRING = 'service-post-check'") == 0) {
      assertTrue(System.currentTimeMillis() < end, "no monitor record written");
      Thread.sleep(500);
    }
  }

  /**
   * Returns the first column of the first row, in a transaction of its own that is committed in
   * finally.
   */
  private static int count(String sql) throws Exception {
    Session session = ServiceManager.getSession();
    session.startTransaction();
    try {
      Statement st = session.getConnection().createStatement();
      ResultSet rs = st.executeQuery(sql);
      rs.next();
      int n = rs.getInt(1);
      st.close();
      return n;
    } finally {
      session.commitTransaction();
    }
  }

  @Test
  void jbossServiceRunsOnTheRemotingServer() {
    IAccountSV remote = sv("JBossSV");
    // The proxy is a JBossProxy, and a NullPointerException thrown by the service reaches the
    // caller as itself.
    assertTrue(remote instanceof JBossProxy);
    assertEquals("j", remote.echo("j"));
    assertEquals(5L, remote.add(2, 3));
    assertThrows(NullPointerException.class, () -> remote.echo(null));
  }

  @Test
  void ejbServicesThroughTheirHomes() {
    IAccountSV ejb = sv("EjbSV");
    assertTrue(ejb instanceof AOPProxy);
    assertEquals("ejb", ejb.echo("ejb"));
    // The EJB id resolves to one instance when looked up across all services.
    assertEquals(1, ServiceFactory.getServiceOnAllService(DEMO + "EjbSV").length);

    // StubSV returns its argument, its method id and the center on top of the stack, joined by
    // "|". The client info and center are cleared in finally so later tests start without them.
    CallManager.setClientInfo(new ClientInfo());
    CenterFactory.pushCenterInfoDirect("c1", "r1");
    try {
      assertEquals("s|" + DEMO + "StubSV.echo(java.lang.String)|c1", sv("StubSV").echo("s"));
    } finally {
      CenterFactory.popCenterInfo();
      CallManager.setClientInfo(null);
    }
  }
}
