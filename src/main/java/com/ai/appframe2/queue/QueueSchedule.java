/*
 * Runs a pool of worker threads that pull task IDs from a shared in-memory list and pass them to a
 * QueueTask (one ID per call) or any other QueueTaskBase (an array of IDs per call). The
 * constructor sets the pool size, batch sizes and idle sleep from its arguments, builds the
 * QueueManager and stat manager, then starts the threads. Each thread takes work from the list
 * until it is empty. Then, through LockObject, one thread refills the list from the database while
 * the others wait to be woken. Success and failure counts and times go to statManager, and
 * stopSchedule sets a volatile flag that each thread checks before taking its next item.
 */
package com.ai.appframe2.queue;

import com.ai.appframe2.bo.SysdateManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.monitor.CallInfo;
import com.ai.appframe2.monitor.CallManager;
import com.ai.appframe2.monitor.ClientInfo;
import com.ai.appframe2.monitor.stat.IStatManager;
import com.ai.appframe2.monitor.stat.StatItem;
import com.ai.appframe2.monitor.stat.StatManagerFactory;
import com.ai.appframe2.monitor.trace.ITraceManager;
import com.ai.appframe2.multicenter.CenterFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueueSchedule implements Runnable
{
    private static transient Log log = LogFactory.getLog(QueueSchedule.class);
    // 统计数据
    protected static transient long S_TJ_PERIOD = 10000;

    // 最大线程数
    protected int S_MAX_SCHEDULE_THREAD = 10;

    // 没有调度数据时候，休眠的时间
    protected long S_SCHEDULE_SLEEP_INTERVAL = 1000;
    // 每次批量抓取的ID数量
    protected int fetchNum = 100;
    // 每次批量执行的ID数量
    protected int eachExecuteNum = 1;
    // 自旋锁对象
    final LockObject m_lockObject = new LockObject();
    // 数据缓存
    protected List m_taskList = Collections.synchronizedList(new ArrayList());
    //schedule所对应的manager
    protected QueueManager m_manager;
    //任务处理对象,可以是QueueTask,也可以是QueueTaskMulti
    protected QueueTaskBase m_queueTask;

    // 任务处理对象是否是QueueTaskMulti
    boolean isMutilTask = false;

    /**
     * Volatile so that a write in stopSchedule, made on the caller's thread, is seen by the worker
     * threads on their next check in run.
     */
    volatile boolean isStopSchedule = false;
    /**
     * Created in the constructor before any thread starts, so run can use it without a null check.
     */
    IStatManager statManager = null;

    ITraceManager traceManager;

    /**
     * sleepTime is in seconds and is stored in milliseconds, so 2 becomes 2000. Threads start at
     * the end of this constructor, so every field that run reads must be assigned before the
     * startThread loop.
     */
    public QueueSchedule(String taskType, QueueTaskBase aQueueTask,
            String dataSource,
            String centerId,
            String districtId,
            int executeNum,
            int dealThreadNum,
            int aFetchNum,
            long sleepTime)  throws Exception
    {

        // 初始化各种参数
        // 最多的线程数量
        S_MAX_SCHEDULE_THREAD = dealThreadNum;
        // 休眠间隔
        S_SCHEDULE_SLEEP_INTERVAL = sleepTime * 1000;
        //每次调度执行的数量
        this.eachExecuteNum = executeNum;
        //每次从数据库抓取的数量
        this.fetchNum=aFetchNum;
        // 构造调度服务器
        m_manager = new QueueManager(taskType, dataSource, centerId,
                districtId,S_MAX_SCHEDULE_THREAD);
        this.traceManager=m_manager.traceManager;
        m_queueTask = aQueueTask;
        // Any task that is not a QueueTask takes the batch path and is later cast to
        // QueueTaskMulti in run.
        if (m_queueTask instanceof QueueTask)
        {
            //每次只能执行一个
            if(this.eachExecuteNum>1)
            {
                log.warn("QueueTask类型的任务队列,设置错误 executenum="+eachExecuteNum+"只能是 1");  
            }
            // 检查每次抓取的数量是否足够所有线程使用
            if (this.fetchNum < S_MAX_SCHEDULE_THREAD * 10)
            {
                log.warn("QS【" + m_manager.S_SCHEDULE_SERVER_ID
                        + "】的参数设置不合理，系统性能不佳，应该"+"【每次从数据库获取的数量fetchnum】 >= 【线程数量threadnum】 *【最少循环次数10】 "
                        + "目前是： " + fetchNum + " < " + S_MAX_SCHEDULE_THREAD
                        + " *10 ");
            }
            this.isMutilTask = false;
            //强制设定为1
            this.eachExecuteNum=1;
        }
        else
        {
            // Example: executeNum 5 and 10 threads need fetchNum of at least 5*10*10 = 500, so a
            // fetchNum of 200 only logs a warning and is still used.
            if (this.fetchNum < eachExecuteNum*S_MAX_SCHEDULE_THREAD * 10)
            {
                log.warn("QS【" + m_manager.S_SCHEDULE_SERVER_ID
                        + "】的参数设置不合理，系统性能不佳，应该"+"【每次从数据库获取的数量fetchnum】 >= 【每次执行数量executenum】 * 【线程数量threadnum】 *【最少循环次数10】 "
                       + "目前是： " + fetchNum + " < " +eachExecuteNum+" * "
                       + S_MAX_SCHEDULE_THREAD + " *10 ");
            }
            this.isMutilTask=true;
        }
        statManager= StatManagerFactory.getInstance().createStatManager(m_manager.S_SCHEDULE_SERVER_ID,"QUEUE_SCHEDULE:"+m_manager.taskType,false);
        // One thread per configured slot; with dealThreadNum 0 no thread runs.
        for (int i = 0; i < S_MAX_SCHEDULE_THREAD; i++)
        {
            startThread();
        }
    }

    /**
     * Threads blocked on the lock object stop only once some thread wakes them, and a thread
     * inside execute or a sleep finishes that step first.
     */
    public void stopSchedule()
    {
        isStopSchedule = true;
        statManager.stop();
        StatManagerFactory.getInstance().removeStatManager(statManager);
        m_manager.stopSchedule();
    }

    private void startThread()
    {
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Synchronized on this, so no two threads can take the same ID; returns null when the list is
     * empty, which run treats as the signal to wait or reload.
     */
    public synchronized Object getScheduleTaskId()
    {
        if (m_taskList.size() > 0)
        {
            return m_taskList.remove(0);
        }
        return null;
    }
    /**
     * Also synchronized on this, so one batch is removed from the list without any other getter
     * taking items in between.
     */
    public synchronized Object[] getScheduleTaskIdMulti()
    {
        if (m_taskList.size()==0)
        {
            return null;
        }
        // Batch size is the smaller of the list size and eachExecuteNum: with 7 items and
        // eachExecuteNum 3 it takes 3, with 2 items it takes 2.
        int size=m_taskList.size()>this.eachExecuteNum?eachExecuteNum:m_taskList.size();
        Object[] result=new Object[size];
        for(int i=0;i<size;i++)
        {
            result[i]=m_taskList.remove(0);
        }
        return result;
    }

    /**
     * 装载调度任务
     * 
     * @return 成功加载的任务数量,0-表示没有装载到任务,负数表示加载过程中有错误
     */
    protected int loadScheduleData()
    {
        // 装载数据时候，补充的获得任务
        try
        {
            // No queues assigned means no query is made, and the method just reports what is
            // already in the list.
            List taskQueues = m_manager.getCurrentScheduleQueue();
            if (taskQueues.size() > 0)
            {
                List tmpList = m_queueTask.queryTaskList(
                        m_manager.getTaskQueueNum(), taskQueues, fetchNum);
                // m_taskList is a synchronized list, so this addAll is guarded even though this
                // method is not synchronized on this.
                m_taskList.addAll(tmpList);
                if (m_taskList.size() == 0)
                {
                }
            }
            else
            {
                if(log.isDebugEnabled())
                    log.debug("没有获取到调度队列");
            }
            if(m_taskList.size()>0)statManager.addFetchNum(m_taskList.size(),"com.ai.appframe2.queue.QueueSchedule.run");
            // The count includes items left in the list as well as new ones; run only tests
            // whether it is above zero.
            return m_taskList.size();
        }
        catch (Throwable ex)
        {
            // Any failure, including an Error, gives -1, which run handles like an empty load by
            // sleeping the idle interval.
            log.error("获取调度任务错误", ex);
            // 直接结束装载过程
            return -1;

        }
    }

    
    /**
     * Each pooled thread runs this loop until the stop flag is seen. The outer loop registers the
     * thread with the lock object, and the inner loop takes and runs work. Every time the list
     * runs dry the inner loop breaks, so the thread registers again.
     */
    public void run()
    {
        String orgiThreadName = "QS["
                + m_manager.S_SCHEDULE_SERVER_ID + "]:"
                + Thread.currentThread().getName();
        // The name holds the current queue names and is refreshed after each wait or load, because
        // the queue set can change between loads.
        Thread.currentThread().setName(orgiThreadName+"-TASKIDS["+m_manager.getCurrentScheduleQueueNames()+"]");
        try{
            // Pushed once per thread and popped in the outer finally, so the center context stays
            // in place for the thread's whole life.
            if(m_manager.centerInfo!=null) CenterFactory.pushCenterInfoDirect(m_manager.centerInfo);
            long startTime=0;
            long sequence = 0;
            CallInfo parentCallInfo = new CallInfo(
                    "com.ai.appframe2.queue.QueueSchedule.run", null);
            String ip = CallManager.getLocalHostIP();
    
            // Call keys are ip_threadname_N, with N counting up per thread for both loads and
            // executions, for example "..._1" then "..._2".
            String logPK = ip + "_" + Thread.currentThread().getName()
                    + "_";
            StringBuffer idsBuffer=new StringBuffer();
            while (true)
            {
                // 每个线程都必须增加这个计数器
                m_lockObject.addThread();
                while (true)
                {
                    if (isStopSchedule == true)
                    {
                        // 获得退出，释放线程
                        m_lockObject.realseThread();
                        //释放其他线程
                        m_lockObject.notifyOtherThread();
                        return ;
                    }
                    //单个任务ID,或者任务ID数组
                    Object executeTask=null;
                    if(!isMutilTask){
                        //调用QueueTask.execute()
                        executeTask=getScheduleTaskId();
                    }else{
                        //调用QueueTaskMulti.execute()
                        executeTask=getScheduleTaskIdMulti();
                    }
                    if (executeTask == null)
                    {
                        // 队列没有数据了，进入等待
                        if (isTrace())
                            printTraceInfo("没有获取到调度任务");
                        // 检查是否自己是最后一个线程
                        if (m_lockObject.realseThreadButNotLast() == false)
                        {
                            // 如果是最后一个线程，从数据库装载调度数据
                            if (isTrace())
                                printTraceInfo("最后一个调度线程开始从数据库装载调度数据");
                            // Stays 0 if the load throws, so the code below takes the sleep
                            // branch.
                            int size=0;
                            try{
                                // A short pause before querying the database.
                                Thread.currentThread().sleep(100);
                                // 准备CallInfo
                                startTime =  SysdateManager.getCurrentTimeMillis();
                                sequence++;
                                ClientInfo clientinfo = new ClientInfo();
                                clientinfo.setClientIP(ip);
                                clientinfo.setCallPK(logPK + sequence);
                                clientinfo.setStartTime(startTime);
                                CallManager.setClientInfo(clientinfo);
                                CallManager.pushCall(parentCallInfo);
                                size = loadScheduleData();
                            }finally{
                                // Cleared in finally so the client and call info set for the load
                                // does not carry over into later work on this thread.
                                CallManager.clear();
                            }
                            if (size > 0)
                            {
                                // 装载到数据，唤醒所有的线程
                                if (isTrace())
                                    printTraceInfo("装载调度记录 " + size + "条 ,唤醒所有的休眠线程");
                                // Woken threads break out to the outer loop, register again and
                                // compete for the new items.
                                m_lockObject.notifyOtherThread();
                            }
                            else
                            {
                                // 没有获得数据，休眠一定时间
                                if (isTrace())
                                    printTraceInfo("没有获得新的调度数据，开始睡眠" + S_SCHEDULE_SLEEP_INTERVAL);
                                Thread.currentThread().sleep(
                                        S_SCHEDULE_SLEEP_INTERVAL);
                                if (isTrace())
                                    printTraceInfo("睡眠结束");
                            }
                            // 释放线程计数，回到外层循环重新登记
                            m_lockObject.realseThread();
                        }
                        else
                        {
                            // 不是最后一个线程，进入阻塞状态
                            if (isTrace())
                                printTraceInfo("不是最后一个调度线程，将自己放入休眠队列");
                            // Blocks until another thread calls notifyOtherThread, either after a
                            // load or on stop.
                            m_lockObject.waitCurrentThread();
                        }
                        Thread.currentThread().setName(orgiThreadName+"-TASKIDS["+m_manager.getCurrentScheduleQueueNames()+"]");
                        // 唤醒后，回到外层循环重新取任务
                        break;
                    }
    
                    if (isTrace()){
                        if(!this.isMutilTask){
                            printTraceInfo("开始调度ID =" + executeTask);
                        }else{
                            // The buffer is reused across iterations and filled only while
                            // tracing; the success and failure messages below print the same
                            // contents.
                            idsBuffer.setLength(0);
                            for(int i=0;i<((Object[])executeTask).length;i++){
                                if(i>0)idsBuffer.append(",");
                                idsBuffer.append(((Object[])executeTask)[i]);
                            }
                            printTraceInfo("开始调度IDS="+idsBuffer.toString());
                        }
                    }
                    // startTime is read before execute, so the time passed to statManager covers
                    // the whole call.
                    try
                    {
                        // 准备CallInfo
                        startTime =  SysdateManager.getCurrentTimeMillis();
                        sequence++;
                        ClientInfo clientinfo = new ClientInfo();
                        clientinfo.setClientIP(ip);
                        clientinfo.setCallPK(logPK + sequence);
                        clientinfo.setStartTime(startTime);
                        CallManager.setClientInfo(clientinfo);
                        CallManager.pushCall(parentCallInfo);
                       
                        if(!this.isMutilTask){
                            // A false return is counted as one failure, the same as a thrown
                            // exception, and neither case retries the ID or puts it back in the
                            // list.
                            if (((QueueTask)m_queueTask).execute(executeTask))
                            {
                                statManager.addSuccessNum(1,SysdateManager.getCurrentTimeMillis() - startTime,"com.ai.appframe2.queue.QueueSchedule.run");
                            }else{
                                statManager.addFailNum(1,SysdateManager.getCurrentTimeMillis() - startTime,"com.ai.appframe2.queue.QueueSchedule.run");
                            }
                            if (isTrace()) printTraceInfo("成功调度ID=" + executeTask);
                        }else{
                            // Stats for a batch are counted per ID: a batch of 3 that returns true
                            // adds 3 successes with one shared elapsed time.
                            if (((QueueTaskMulti)m_queueTask).execute((Object[])executeTask))
                            {
                                statManager.addSuccessNum(((Object[])executeTask).length,SysdateManager.getCurrentTimeMillis() - startTime,"com.ai.appframe2.queue.QueueSchedule.run");
                            }else{
                                statManager.addFailNum(((Object[])executeTask).length, SysdateManager.getCurrentTimeMillis() - startTime,"com.ai.appframe2.queue.QueueSchedule.run");
                            }
                            if (isTrace()) printTraceInfo("成功调度IDS=" + idsBuffer.toString());
                        }
    
                    }catch (Throwable ex)
                    {
                      // Any Throwable from execute or the stat calls is caught here, so the worker
                      // loop keeps running after a failed task.
                      if(!this.isMutilTask){
                         statManager.addFailNum(1,SysdateManager.getCurrentTimeMillis() - startTime,"com.ai.appframe2.queue.QueueSchedule.run");
                         if (isTrace()) printTraceInfo("失败调度ID=" + executeTask);
                      }else{
                         statManager.addFailNum(((Object[])executeTask).length,SysdateManager.getCurrentTimeMillis() - startTime,"com.ai.appframe2.queue.QueueSchedule.run");
                         if (isTrace()) printTraceInfo("失败调度IDS=" + idsBuffer.toString());
                      }   
                      log.error("任务"+executeTask+"处理失败",ex); 
                    }
                    finally{
                      // Runs after every task so the call context never passes from one task to
                      // the next.
                      CallManager.clear();
                    }
                }
            }
        }catch(Throwable e){
          // Reached only by failures outside the per-task try, such as in the load path or the
          // lock calls; the thread then ends and is not replaced.
          log.error(e.getMessage(),e);
        }finally{
          // Pops the center info pushed at the start, on every exit path, including stop and
          // errors.
          if(m_manager.centerInfo!=null) CenterFactory.popCenterInfo();
        }
    }
    public String getScheduleServerId()
    {
        return m_manager.S_SCHEDULE_SERVER_ID;
    }

    @Override
    public String toString()
    {
        return "Queue 调度服务器：" + m_manager.S_SCHEDULE_SERVER_ID + " 调度队列类型["
                + m_manager.taskType + "] 处理线程数量[" + S_MAX_SCHEDULE_THREAD
                + "] IP地址[" + Util.getLocalIP() + "]";
    }
    /**
     * Both stat getters pass straight through to the stat manager made in the constructor, which
     * stopSchedule stops and removes.
     */
    public StatItem getTotalStatItem()
    {
       return statManager.getTotalStatItem(); 
    }
    public StatItem[] getStatItems()
    {
       return statManager.getStatItems(); 
    }
    /**
     * The start time comes from the QueueManager, not from when the threads began.
     */
    public Timestamp getStartTime()
    {
      return m_manager.m_startTime;
    }
    
    /**
     * Checked before each trace message so the strings are only built while tracing is on.
     */
    private boolean isTrace()
    {
        return traceManager.isTrace();
    }
    private void printTraceInfo(String s)
    {
        traceManager.printTraceInfo(s);
    }
    
    public ITraceManager getTrancManager()
    {
       return traceManager;
    }
}
