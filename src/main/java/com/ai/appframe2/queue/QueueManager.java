/*
 * Coordinates a cluster of schedule servers that share the queues of one task type, using two
 * tables: QUEUE_SCHEDULE_SERVER holds one heartbeat row per server, and QUEUE_SCHEDULE_LIST holds
 * each queue's CURRENT_SERVER and REQUEST_SERVER. The constructor inserts this server's row, runs
 * a first assignment and starts a 60-second timer. refreshScheduleServer renews the heartbeat,
 * re-inserting the row if it was purged, and then calls assignQueue2ScheduleServer. That method
 * purges stale servers, frees queues held by vanished servers and spreads the queues round-robin.
 * A server gives up queues marked for another server inside reloadScheduleQueue, which
 * getCurrentScheduleQueue calls at most every 30 seconds.
 */
package com.ai.appframe2.queue;

import com.ai.appframe2.bo.SysdateManager;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.monitor.trace.ITraceManager;
import com.ai.appframe2.monitor.trace.TraceManagerFactory;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.multicenter.CenterInfo;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * 实现队列调度的最核心类，主要完成的任务
 * 1、启动时将调度服务器往数据表中写信息
 * 2、分派队列到调度服务器
 * 3、定期刷新当前调度服务器的运行状态
 * 4、剔除长时间没有运行的调度服务器配置信息
 * 
 */
public class QueueManager
{
  private static transient Log log = LogFactory.getLog(QueueManager.class);
  /**
   * Data source name, mapped through QueueUtil.getTransActionConnName before every connection is
   * fetched.
   */
  private String S_TRANSACTION_CONN_NAME = "";

  /**
   * Period of the refresh timer started in the constructor, 60000 ms.
   */
  private static long S_SERVER_REFRESH_INTERVAL = 60 * 1000;
  // 调度服务器的最大存活周期，超过该时间没有更新则删除(单位/天，约3分钟)
  private static double S_SERVER_DEAD_INTERVAL = Math.floor(2.0833333333333333E06) / 1E09;
  // 调度服务器的最大存活周期,3分钟没有更新则从调度表中删除(单位/秒)
  private static double S_SERVER_DEAD_INTERVAL_DB2 = 3*60;
  
  // 调度服务器标识
  protected String S_SCHEDULE_SERVER_ID = "";
  // 重新装载队列间隔
  private long S_RELOAD_QUEUE_INTERVAL = 30 * 1000;
  // 上次重新装载队列的时间
  private long S_LAST_RELOAD_QUEUE_TIME = 0;
  
  // 当前处理的任务类
  protected String taskType;
  // 当前任务类对应的任务队列数量
  protected int taskQueueNum = -1;
  // 服务器处理线程数量
  protected int dealThreadNum = -1;

  // 当前服务器负责处理的队列数组
  private List currentQueue = new ArrayList();
  // 以逗号分隔的任务队列清单
  private String currentQueueNames="TASKID:";

  // 定时刷新调度服务器信息的Timer
  final Timer m_refresh_server_timer = new Timer();
  
  /**
   * Created in the constructor under this server's id and released in stopSchedule; isTrace and
   * printTraceInfo both depend on it.
   */
  protected ITraceManager traceManager;

  // 所属中心信息
  CenterInfo centerInfo = null;
  
  // 本服务器启动的时间,同时该时间也作为创建时间写入到数据库
  protected Timestamp m_startTime = null;
  
  /**
   * CREATE_DATE comes from the bound m_startTime while LAST_MODIFY_DATE comes from the database
   * clock; CREATE_DATE later fixes the server order used for queue assignment.
   */
  private String SQL_INSERT =
      "insert into QUEUE_SCHEDULE_SERVER(SERVER_ID,SERVER_IP,TASK_TYPE,THREAD_NUM,CREATE_DATE,LAST_MODIFY_DATE)" +
      "VALUES(?,?,?,?,?,SYSDATE)";
  /**
   * Ends with the comparison operator; the Oracle dead interval in days is appended at run time,
   * e.g. "> 0.002083333". The SERVER_ID condition means a server never deletes its own row.
   */
  private String SQL_DELETE = "  DELETE FROM QUEUE_SCHEDULE_SERVER " +
      "  WHERE TASK_TYPE = ? AND SERVER_ID <> ? " +
      "   AND (SYSDATE - LAST_MODIFY_DATE) >  ";
  /**
   * Heartbeat statement; a result of zero rows tells refreshScheduleServer that the row was
   * purged.
   */
  private String SQL_UPDATE = " UPDATE QUEUE_SCHEDULE_SERVER SET " +
      "LAST_MODIFY_DATE =  SYSDATE WHERE SERVER_ID = ? ";
  
  /**
   * DB2 form of SQL_INSERT, using CURRENT TIMESTAMP in place of SYSDATE.
   */
  private String SQL_INSERT_DB2 =
    "insert into QUEUE_SCHEDULE_SERVER(SERVER_ID,SERVER_IP,TASK_TYPE,THREAD_NUM,CREATE_DATE,LAST_MODIFY_DATE)" +
    "VALUES(?,?,?,?,?,CURRENT TIMESTAMP)";
  /**
   * Computes elapsed seconds across midnight: with the last update at 23:59:00 the previous day
   * and now at 00:02:00, the result is 1*86400 + 120 - 86340 = 180. S_SERVER_DEAD_INTERVAL_DB2 is
   * appended, giving "> 180.0".
   */
  private String SQL_DELETE_DB2 = "  DELETE FROM QUEUE_SCHEDULE_SERVER " +
    "  WHERE TASK_TYPE = ? AND SERVER_ID <> ? " +
    "   AND ((DAYS(CURRENT TIMESTAMP) - DAYS(LAST_MODIFY_DATE)) * 86400 + MIDNIGHT_SECONDS(CURRENT TIMESTAMP) - MIDNIGHT_SECONDS(LAST_MODIFY_DATE)) > ";
  /**
   * DB2 form of SQL_UPDATE.
   */
  private String SQL_UPDATE_DB2 = " UPDATE QUEUE_SCHEDULE_SERVER SET " +
    "LAST_MODIFY_DATE = CURRENT TIMESTAMP WHERE SERVER_ID = ? ";

  public QueueManager(String aTaskType, String aDataSource,
      String centerId, String districtId,
      int aDealThreadNum)
      throws Exception
  {
    taskType = aTaskType;
    S_TRANSACTION_CONN_NAME = aDataSource;
    // Center info is built only when centerId is non-blank or districtId is non-empty; otherwise
    // no center push/pop happens in createScheduleServer.
    if( (centerId != null && centerId.trim().length() > 0) ||
    		(districtId != null && districtId.length() > 0) )
    	centerInfo = new CenterInfo(centerId,districtId);
    // Server id is the task type plus a dash and a random number seeded from the object hash and
    // the clock, so two servers of one type get distinct ids in the shared tables.
    dealThreadNum = aDealThreadNum;
    // 初始化ScheduleServerId
    S_SCHEDULE_SERVER_ID = taskType + "-" +
    Math.abs(new Random(hashCode() ^ System.currentTimeMillis()).nextInt());

    // Must run before createScheduleServer, because isTrace dereferences traceManager.
    traceManager = TraceManagerFactory.createTraceManager(S_SCHEDULE_SERVER_ID,"QueueSchedule");
    
    // 注册调度服务器启动事件
    createScheduleServer();
    // 定时刷新调度服务器的定时器
    m_refresh_server_timer.schedule(new RefreshQueueManagerServerTimerTask(this),
        new Date(System.currentTimeMillis()),
        S_SERVER_REFRESH_INTERVAL);
  }
  
  /**
   * Cancels the refresh timer but leaves this server's row in the table; other servers purge it
   * once it stops being refreshed.
   */
  public void stopSchedule() {
    m_refresh_server_timer.cancel();
    TraceManagerFactory.removeTraceManager(traceManager);
  }
  
  /*
   * 清除指定任务类型的调度信息
   */
  public void clearScheduleInfo(String taskType) throws Exception {
  	Connection conn = null;
    // Both statements share one transaction, so either the server rows and the queue ownership are
    // all cleared or none are.
    ServiceManager.getSession().startTransaction();
  	try {
  		conn = ServiceManager.getSession().getConnection(QueueUtil.getTransActionConnName(S_TRANSACTION_CONN_NAME));
  		
  		String sql = "delete QUEUE_SCHEDULE_SERVER WHERE TASK_TYPE = ? ";
  		PreparedStatement stmt = conn.prepareStatement(sql);
  		stmt.setString(1,taskType);
  		stmt.executeUpdate();
  		stmt.close();
  		
  		// Releasing every queue of the type lets the next assignment hand all of them out again
  		// from scratch.
  		sql="update  QUEUE_SCHEDULE_LIST set \"CURRENT_SERVER\" = NULL,REQUEST_SERVER = NULL WHERE TASK_TYPE = ?";
  		stmt = conn.prepareStatement(sql);
  		stmt.setString(1,taskType);
  		stmt.executeUpdate();
  		stmt.close();
  		conn.close();
      ServiceManager.getSession().commitTransaction();
  	}
  	catch(Throwable e) {
  		log.error(e.getMessage(),e);
      ServiceManager.getSession().rollbackTransaction();
      // Wraps any Throwable, errors included, in a checked Exception for the caller.
      throw new Exception(e.getMessage(), e);
  	}
  }
  /*
   * 打印调度信息
   */
  public void printScheduleInfo(String taskType) throws Exception {
  	Connection conn = null;
    // Read-only dump; the finally block always rolls back, so nothing here is ever committed.
    ServiceManager.getSession().startTransaction();
    try {
    	conn = ServiceManager.getSession().getConnection(QueueUtil.getTransActionConnName(S_TRANSACTION_CONN_NAME));
    	String sql = "select * from QUEUE_SCHEDULE_SERVER WHERE TASK_TYPE = ? ORDER BY CREATE_DATE ";
    	PreparedStatement stmt = conn.prepareStatement(sql);
    	stmt.setString(1,taskType);
    	ResultSet set = stmt.executeQuery();
    	while(set.next()) {
    		printTraceInfo(set.getString("SERVER_ID") + "\t" + DataType.transferToString(set.getDate("CREATE_DATE"),"DateTime"));
    	}
    	set.close();
    	stmt.close();
    	
    	sql = "select * from QUEUE_SCHEDULE_LIST WHERE TASK_TYPE = ? ORDER BY TASK_ID ";
    	stmt = conn.prepareStatement(sql);
    	stmt.setString(1,taskType);
    	set = stmt.executeQuery();
    	while(set.next())
    		printTraceInfo(set.getString("TASK_ID") + "\t" + set.getString("TASK_TYPE") + "\t" +set.getString("CURRENT_SERVER") + "\t" + set.getString("REQUEST_SERVER"));
    	set.close();
    	stmt.close();
  	}
  	finally {
  		if( conn != null)
  		  conn.close();
      ServiceManager.getSession().rollbackTransaction();
  	}
  }
  
  /*
   * 创建调度服务器配置信息，包括
   * 创建调度服务器自身的信息，以及配置需要的处理的调度队列
   */
  public void createScheduleServer() throws Exception
  {
  	try {
  		// The push here is paired with the pop in the outer finally, so it is undone even if the
  		// assignment throws.
  		if( centerInfo != null )
  			CenterFactory.pushCenterInfoDirect(centerInfo);
  		// 调度服务器服务器配置
      ServiceManager.getSession().startTransaction();
    	try {
    		// Kept in m_startTime so that a later re-insert in refreshScheduleServer writes the
    		// same CREATE_DATE and the server keeps its place in the assignment order.
    		m_startTime = new Timestamp(SysdateManager.getCurrentTimeMillis());
    		Connection conn = ServiceManager.getSession().getConnection
    		    (QueueUtil.getTransActionConnName(S_TRANSACTION_CONN_NAME));
          String sql = SQL_INSERT;
      	  // Chooses the SQL dialect; any type other than DB2 (case-insensitive), or null, uses the
      	  // Oracle-style statement.
      	  String dbtype = ServiceManager.getDatabaseType(conn);
      	  if(dbtype != null && dbtype.equalsIgnoreCase("DB2")) {
      	    sql = SQL_INSERT_DB2;
      	  }
      	  PreparedStatement stmt = conn.prepareStatement(sql);
      	  stmt.setString(1,S_SCHEDULE_SERVER_ID);
      	  stmt.setString(2,Util.getLocalIP());
      	  stmt.setString(3,taskType);
      	  stmt.setInt(4,dealThreadNum);
      	  stmt.setTimestamp(5,m_startTime);
      	  stmt.executeUpdate();
      	  stmt.close();
      	  conn.close();
          ServiceManager.getSession().commitTransaction();
          log.info("调度服务器信息：SERVER_ID=" + S_SCHEDULE_SERVER_ID + "  SERVER_IP=" + Util.getLocalIP() + " TASK_TYPE=" + taskType);
          
    	}
      catch(Throwable e) {
      	// An insert failure is only logged; the method continues to the assignment below, which
      	// then works without this server's row.
      	log.error(e.getMessage(),e);
              ServiceManager.getSession().rollbackTransaction();
      }
      // 重新分配队列
      assignQueue2ScheduleServer();
  	}
  	finally {
  		if( centerInfo != null )
  			CenterFactory.popCenterInfo();
  	}
  }

  /**
   * 重新分配队列的实现策略
   * 
   * 把调度队列数组平均分配到当前服务器集群中，
   *
   */
  public void assignQueue2ScheduleServer()
      throws Exception
  {
  	// Runs three separate transactions in order: purge stale servers, free queues owned by absent
  	// servers, then assign. A failure in one step is logged and rolled back, and the later steps
  	// still run.
  	if( isTrace() )
  	  printTraceInfo("开始重新分配调度队列");
  	// 删除过期调度服务器配置信息
    ServiceManager.getSession().startTransaction();
  	try {
  		Connection conn = ServiceManager.getSession().getConnection(QueueUtil.getTransActionConnName(S_TRANSACTION_CONN_NAME));
  		String sql = SQL_DELETE;
  	      	  String dbtype = ServiceManager.getDatabaseType(conn);
  	      	  if(dbtype != null && dbtype.equalsIgnoreCase("DB2")) {
  	      	    // Number is concatenated into the SQL text rather than bound, so the comparison
  	      	    // value is fixed per dialect: seconds for DB2, days for others.
  	      	    sql = SQL_DELETE_DB2 + S_SERVER_DEAD_INTERVAL_DB2;
  	      	  }
  	      	  else
  	      	    sql = SQL_DELETE + S_SERVER_DEAD_INTERVAL;
  		PreparedStatement stmt = conn.prepareStatement(sql);
  		stmt.setString(1,taskType);
  		stmt.setString(2,S_SCHEDULE_SERVER_ID);
  		stmt.executeUpdate();
  		stmt.close();
  		conn.close();
      ServiceManager.getSession().commitTransaction();
  	}
  	catch(Throwable e) {
          	log.error(e.getMessage(),e);
      ServiceManager.getSession().rollbackTransaction();
  	}
  	if( isTrace() ) {
  		printTraceInfo("重新分配前的情况：");
  	  printScheduleInfo(taskType);
  	}
  	List listServer = new ArrayList();
    ServiceManager.getSession().startTransaction();
  	try {
  		Connection conn = ServiceManager.getSession().getConnection(QueueUtil.getTransActionConnName(S_TRANSACTION_CONN_NAME));
  		// Ordering by CREATE_DATE gives every server the same list order, so each one computes the
  		// same assignment.
  		String sql = "SELECT SERVER_ID FROM  QUEUE_SCHEDULE_SERVER WHERE TASK_TYPE = ? ORDER BY CREATE_DATE";
  		PreparedStatement stmt = conn.prepareStatement(sql);
  		stmt.setString(1,taskType);
  		ResultSet set = stmt.executeQuery();
  		boolean isFirst = true;
  		String inWhere = "";
  		while(set.next()) {
  			if( !isFirst )
  				inWhere += ",";
  			else
  			  isFirst = false;
  			// 服务器标识以绑定参数传入
  			inWhere += "?";
  			listServer.add(set.getString("SERVER_ID"));
  		}
  		set.close();
  		stmt.close();
  		// With no live servers this throws inside the try; the catch logs and rolls back, and the
  		// size check below then returns without assigning.
  		if( inWhere.equals("") )
  			throw new Exception("没有调度队列,task_type:"+taskType);

  		// 清除过期的调度服务器配置
  		sql = " UPDATE QUEUE_SCHEDULE_LIST SET \"CURRENT_SERVER\" = null, REQUEST_SERVER = NULL " +
  		    " WHERE TASK_TYPE = ? AND \"CURRENT_SERVER\" not in (" + inWhere + ")";
  		stmt = conn.prepareStatement(sql);
  		stmt.setString(1,taskType);
  		// Parameter 1 is the task type, so the server ids start at index 2.
  		for( int i = 0; i < listServer.size(); i++ )
  			stmt.setString(i + 2, (String) listServer.get(i));
  		stmt.executeUpdate();
  		stmt.close();
  		conn.close();
      ServiceManager.getSession().commitTransaction();
  	}
  	catch(Throwable e) {
          	log.error(e.getMessage(),e);
      ServiceManager.getSession().rollbackTransaction();
  	}
  	// Also reached when the server query failed, since listServer is then left empty.
  	if( listServer.size() == 0 ) {
  		log.info("无调度队列，未重新分配");
    	  	if( isTrace() )
    	  		printTraceInfo("无调度队列，未重新分配");
  		return;
  	}
  	  ServiceManager.getSession().startTransaction();
      try {
      	  Connection conn = ServiceManager.getSession().getConnection(QueueUtil.getTransActionConnName(S_TRANSACTION_CONN_NAME));
      	  String sqlQueue = " SELECT TASK_ID,\"CURRENT_SERVER\",REQUEST_SERVER FROM QUEUE_SCHEDULE_LIST " +
      	      " WHERE TASK_TYPE = ? ORDER BY TASK_ID FOR UPDATE";
      	  PreparedStatement stmtQueue = conn.prepareStatement(sqlQueue);
      	  stmtQueue.setString(1,taskType);
      	  ResultSet setQueue = stmtQueue.executeQuery();
      	  // 把各队列分配到服务器上
      	  int point = 0;
      	  int taskCount = 0;
      	  while(setQueue.next()) {
          PreparedStatement stmtUpdateQueue = null;
          String sqlModifyQueue = "";
      	  // A free queue is given to its target at once.
      	  if( setQueue.getString("CURRENT_SERVER") == null ) {
      		  sqlModifyQueue = " UPDATE QUEUE_SCHEDULE_LIST SET \"CURRENT_SERVER\" = ?" +
      		      " WHERE TASK_ID = ?  and TASK_TYPE = ?";
      		  stmtUpdateQueue = conn.prepareStatement(sqlModifyQueue);
                  stmtUpdateQueue.setString(1, (String) listServer.get(point));
                  stmtUpdateQueue.setString(2,setQueue.getString("TASK_ID"));
                  stmtUpdateQueue.setString(3,taskType);
                  stmtUpdateQueue.executeUpdate();
                  stmtUpdateQueue.close();
              } else if (!((String) listServer.get(point)).equals
                          (setQueue.getString("CURRENT_SERVER"))) {
                      // 当前服务器管理的队列重新分配
            	  sqlModifyQueue = " UPDATE QUEUE_SCHEDULE_LIST SET REQUEST_SERVER = ? " +
            	      "WHERE TASK_ID = ? AND TASK_TYPE = ? ";
            	  stmtUpdateQueue = conn.prepareStatement(sqlModifyQueue);
                  stmtUpdateQueue.setString(1, (String) listServer.get(point));
                  stmtUpdateQueue.setString(2,setQueue.getString("TASK_ID"));
                  stmtUpdateQueue.setString(3,taskType);
                  stmtUpdateQueue.executeUpdate();
                  stmtUpdateQueue.close();
              }
      	  	taskCount++;
      	  	// Wraps the pointer back to the first server after the last one.
      	  	if( point >= listServer.size() - 1)
      	  		point = 0;
      	  	else
      	  	  point++;
          }
          setQueue.close();
          stmtQueue.close();
          conn.close();
          if (taskCount == 0) {
              log.error("任务队列配置错误，没有在QUEUE_SCHEDULE_LIST表中为TASK_TYPE=" + taskType + "配置任务队列");
          }
          // Fewer queues than servers means at least one server gets no queue.
          if (taskCount < listServer.size()) {
              log.error("任务类型" + taskType + "调度服务器的数量 > 任务队列的数量 ");
          }
          ServiceManager.getSession().commitTransaction();
      }
      catch(Throwable e) {
          log.error(e.getMessage(), e);
    	  ServiceManager.getSession().rollbackTransaction();
      }
  	if( isTrace() ) {
  		printTraceInfo("分配后的情况：");
      printScheduleInfo(taskType);
      printTraceInfo("结束分配调度队列");
  	}
  }

  /*
   * 刷新本调度服务器配置信息，
   * 如果数据库中该调度服务器的记录已经不存在了，
   * 这里会把调度服务器信息再次补充到QUEUE_SCHEDULE_SERVER表中
   */
  public void refreshScheduleServer()
      throws Exception
  {
  	if( isTrace() )
  		printTraceInfo("开始刷新队列调度服务器信息");
  	 // Heartbeat and re-insert share one transaction, so a purged row is restored in the same
  	 // commit as the failed update.
  	 ServiceManager.getSession().startTransaction();
     try {
       Connection conn = ServiceManager.getSession().getConnection(QueueUtil.getTransActionConnName(S_TRANSACTION_CONN_NAME));
       String sql = SQL_UPDATE;
       String dbtype = ServiceManager.getDatabaseType(conn);
       if(dbtype != null && dbtype.equalsIgnoreCase("DB2")) {
         sql = SQL_UPDATE_DB2;
       }
       PreparedStatement stmt = conn.prepareStatement(sql);
       stmt.setString(1,S_SCHEDULE_SERVER_ID);
       int count = stmt.executeUpdate();
       stmt.close();
       // Zero rows means another server's purge removed this row, for example after a long pause;
       // the row is inserted again with the original start time.
       if( count == 0 ) {
    	   // 重新插入调度服务器信息
    	   sql = SQL_INSERT;
           if( dbtype != null && dbtype.equalsIgnoreCase("DB2") )
             sql = SQL_INSERT_DB2;
           stmt = conn.prepareStatement(sql);
           stmt.setString(1,S_SCHEDULE_SERVER_ID);
           stmt.setString(2,Util.getLocalIP());
           stmt.setString(3,taskType);
           stmt.setInt(4,dealThreadNum);
           stmt.setTimestamp(5,m_startTime);
           stmt.executeUpdate();
           stmt.close();
           log.info("调度服务器信息被错误的清除，重新插入相关信息：SERVER_ID=" + S_SCHEDULE_SERVER_ID + "  SERVER_IP=" + Util.getLocalIP() + " TASK_TYPE=" + taskType);
       }
       else {
            log.info("刷新当前调度队列信息：SERVER_ID=" + S_SCHEDULE_SERVER_ID);
       }
       conn.close();
       ServiceManager.getSession().commitTransaction();
    }
    catch(Throwable e) {
        log.error(e.getMessage(),e);
        ServiceManager.getSession().rollbackTransaction();
    }
    if( isTrace() )
       printTraceInfo("结束刷新队列调度服务器信息");

    // Runs even if the heartbeat failed, so the assignment always reflects the current table
    // contents.
    assignQueue2ScheduleServer();
  }

  /**
   * 重新装载队列的实现策略
   * 整个系统以分钟为单位定时调用刷新当前服务器配置信息，根据实现方式中的同步机制，
   * 如果存在新加入的调度服务器，将重新分配调度队列，重新装载程序在调用该方法之前
   * 一定要执行刷新服务器信息操作
   *
   */
  public void reloadScheduleQueue()
      throws Exception
  {
    if( isTrace() )
    	printTraceInfo("重新装载当前服务器管理的队列");
    ServiceManager.getSession().startTransaction();
    try {
    	Connection conn = ServiceManager.getSession().getConnection(QueueUtil.getTransActionConnName(S_TRANSACTION_CONN_NAME));
      String sql = "";
      PreparedStatement stmt = null;
      // 当队列调度存在重新分配时，REQUEST_SERVER不会为空，这表明集群中调度服务器个数发生变化
      // 需要修改各调度服务器管理的队列
      sql = " UPDATE QUEUE_SCHEDULE_LIST  SET \"CURRENT_SERVER\" = REQUEST_SERVER, REQUEST_SERVER = NULL " +
          " WHERE \"CURRENT_SERVER\" = ?  AND TASK_TYPE =  ? AND REQUEST_SERVER IS NOT NULL ";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1,S_SCHEDULE_SERVER_ID);
      stmt.setString(2,taskType);
      stmt.executeUpdate();
      stmt.close();

      // 读取本服务器的调度队列，将会存放在currentQueue中
      sql = "select count(*) as num from QUEUE_SCHEDULE_LIST WHERE TASK_TYPE = ? ";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1,taskType);
      ResultSet set = stmt.executeQuery();
      set.next();
      // Counts every queue of the task type, not only the ones held by this server.
      taskQueueNum = set.getInt("num");
      set.close();
      stmt.close();
      // The throw is caught below, so currentQueue keeps its previous contents and the error is
      // only logged.
      if( taskQueueNum <= 0 ) {
    	  conn.close();
    	  throw new Exception("没有为" + taskType + "配置处理队列，请检查QUEUE_SCHEDULE_LIST表中的数据");
      }
      sql = " SELECT TASK_ID FROM QUEUE_SCHEDULE_LIST  WHERE \"CURRENT_SERVER\" = ?  AND TASK_TYPE = ? ORDER BY TASK_ID ";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1,S_SCHEDULE_SERVER_ID);
      stmt.setString(2,taskType);
      set = stmt.executeQuery();
      // Cleared just before refilling; a failure earlier in this try leaves the old list intact.
      currentQueue.clear();
      while(set.next()) {
          currentQueue.add(set.getString("TASK_ID"));
      }
      set.close();
      stmt.close();
      
      conn.close();
      ServiceManager.getSession().commitTransaction();
    }
    catch(Throwable e) {
        log.error(e.getMessage(),e);
        ServiceManager.getSession().rollbackTransaction();
    }
    // Set even when the reload failed, so a failing reload is retried only after the next
    // 30-second interval.
    S_LAST_RELOAD_QUEUE_TIME = System.currentTimeMillis();
    // Replaces the initial "TASKID:" value with a comma-joined list, e.g. "1,4", or an empty
    // string when no queue is held.
    currentQueueNames="";
    for( int i=0;i<currentQueue.size();i++)
    {
        if( i>0 ) 
          currentQueueNames += ","; 
        currentQueueNames += currentQueue.get(i);
    }
    if( isTrace() ) {
	    String s = "最新队列编号：" + currentQueueNames;
			printTraceInfo(s);
			printTraceInfo("结束装载当前服务器管理的队列");
    }
  }

  /**
   * Returns -1 until the first successful reload.
   */
  public int getTaskQueueNum() {
  	return taskQueueNum;
  }

  /**
   * 返回当前服务器调度的队列
   */
  public List getCurrentScheduleQueue()
      throws Exception
      {
    // Last reload time starts at 0, so the first call always reloads; later calls reload only
    // after more than 30000 ms.
    if (System.currentTimeMillis() - S_LAST_RELOAD_QUEUE_TIME > S_RELOAD_QUEUE_INTERVAL) {
      reloadScheduleQueue();
    }
    // Returns the live list, which the next reload clears and refills in place.
    return currentQueue;
  }
  
  public String getCurrentScheduleQueueNames() {
	  return currentQueueNames;
  }
  
  public String getScheduleServerId() {
      return S_SCHEDULE_SERVER_ID;
  }
  
  private boolean isTrace() {
    return traceManager.isTrace();
  }

  private void printTraceInfo(String s) {
    traceManager.printTraceInfo(s);
  }
}
