<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/appframe-tags" prefix="ai" %>
<%-- The console: the caches, queues and open transactions of the servers of servers.xml. The
     request parameter rmiurl chooses them: empty this JVM, a URL that server, absent or ALL every
     server. Each grid hands its rows to a console action (invoke_type pojo) and keeps rmiurl (and the
     cache grid its allserver) in its condition for page turns and refreshes. Deleting caches,
     stopping and starting queues and rolling transactions back are the actions' own URLs. --%>
<% request.setAttribute("console", java.util.Collections.singletonMap("allserver", "true")); %>
<html>
<head><title>监控台</title></head>
<body>
<h3>缓存</h3>
<ai:dbgrid tableid="cacheGrid" setname="monitor.Cache" invoke_type="pojo" implservice_name="com.ai.monitor.cache.CacheMonitorAction"
  implservice_querymethod="getGridData" implservice_countmethod="count" pagesize="20" needrefresh="true" conditionname="rmiurl" parametersname="console"/>
<h3>队列</h3>
<ai:dbgrid tableid="queueGrid" setname="monitor.Queue" invoke_type="pojo" implservice_name="com.ai.monitor.queue.QueueMonitorAction"
  implservice_querymethod="getGridData" implservice_countmethod="count" pagesize="20" needrefresh="true" conditionname="rmiurl"/>
<h3>未关闭事务</h3>
<ai:dbgrid tableid="transactionGrid" setname="monitor.Transaction" invoke_type="pojo" implservice_name="com.ai.monitor.transaction.TransactionMonitorAction"
  implservice_querymethod="getGridData" implservice_countmethod="count" pagesize="20" needrefresh="true" conditionname="rmiurl"/>
</body>
</html>
