/*
 * Buffers monitoring records in memory and writes them in batches to the monitor_data table on a
 * background timer. saveMonitorData appends to currentDataList under the class lock. Every five
 * seconds run swaps currentDataList with oldDataList under that same lock, so producers keep
 * adding to an empty list while writeToDB inserts the swapped-out records. The written list is
 * then cleared and becomes the empty list for the next swap. Long exception and parameter text is
 * cut to 3000 characters before insertion.
 */
package com.ai.monitor.trace.dbpersistence;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.monitor.MonitorUtil;
import com.ai.monitor.trace.MonitorDataPostStruct;
import com.thoughtworks.xstream.XStream;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 保存监控数据到数据库
 *
 */
public class MonitorDataSaveTask extends TimerTask
{
    private static transient Log log = LogFactory.getLog(MonitorDataSaveTask.class);

    /**
     * Named connection that each transaction in writeToDB asks the session for.
     */
    private static String S_TRANSACTION_CONN_NAME = "MONITOR";
    private static final String insert_sql = "insert into monitor_data(ID,LOGPK,CALLID,PARENT_CALLID, STATEMENT_STRING,PROCESS_TYPE,EXECTIME,STARTTIME,ENDTIME, UIID,SERVER_IP,USER_IP,OPID,ORGID,SERVER_ID,STATEMENT_PARA,EXCEPTION_STACK) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Appended to and swapped only under the class lock in this class; run reads its size without
     * the lock.
     */
    public static List currentDataList = new ArrayList();

    private static List oldDataList = new ArrayList();

    /**
     * Appended to the log PK to form each row ID. It is incremented before use, so the first ID
     * ends in 2, and it restarts at 0 when writeToDB ends with it above 100000.
     */
    private static long seq = 1l;

    private XStream sm = new XStream();
    private static int paralength = 3000;
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");

    private static Timer timer = null;

    /**
     * Runs once when the class is loaded, for example on the first saveMonitorData call. A daemon
     * Timer runs a single task instance 5 seconds later and then every 5 seconds, and being daemon
     * it does not keep the JVM alive.
     */
    static
    {
        //每隔5秒调度一次定时器
        timer = new Timer(true);
        long period = 5 * 1000;
        timer.schedule(new MonitorDataSaveTask(), period, period);

    }

    public static void saveMonitorData(MonitorDataPostStruct data) throws Exception
    {
        //放入一个List里
        synchronized (MonitorDataSaveTask.class)
        {
            currentDataList.add(data);
        }
    }


    public void run()
    {
        // Each tick switches framework monitoring off if it is currently on, before any records
        // are checked.
        if (MonitorUtil.isMonitoring())
        {
            MonitorUtil.setMonitoring(false);
        }

        //检查是否有数据
        if (currentDataList.size() == 0)
            return;

        //交换当前列表与旧列表
        synchronized (MonitorDataSaveTask.class)
        {
            //把currentDataList指向oldDataList
            List tmpList = currentDataList;

            // After the swap, currentDataList is the list emptied on the previous tick, so new
            // records never land in the list being written.
            currentDataList = oldDataList;

            oldDataList = tmpList;
        }

        try
        {
            writeToDB(oldDataList);
            // Runs whenever writeToDB returns; writeToDB handles its own database failures by
            // rolling back without throwing, so those records are cleared as well and not retried.
            oldDataList.clear();
        }
        catch (Exception ex)
        {
            log.error("在持久化action的监控数据的时候出错", ex);
        }
    }

    /**
     * Prepares the insert once and adds one batch entry per record. Because count is raised before
     * the check, the first commit holds 999 rows and later ones 1000; for example, 2500 records
     * commit as 999, 1000 and 501.
     */
    public void writeToDB(List dataList) throws Exception
    {
        MonitorDataPostStruct item = null;
        PreparedStatement ptmt = null;
        Connection conn = null;
        long count = 0;
        try
        {
            //将dataList保存到数据库
            ServiceManager.getSession().startTransaction();
            conn = ServiceManager.getSession().getConnection(S_TRANSACTION_CONN_NAME);
            ptmt = conn.prepareStatement(insert_sql);

            for (Iterator data_it = dataList.iterator(); data_it.hasNext(); )
            {
                count++;
                if (count % 1000 == 0)
                {
                    ptmt.executeBatch();
                    ptmt.close();
                    ServiceManager.getSession().commitTransaction();
                    ServiceManager.getSession().startTransaction();
                    // Each new transaction fetches the connection again and prepares a new
                    // statement, since the previous one was closed after its batch ran.
                    conn = ServiceManager.getSession().getConnection(S_TRANSACTION_CONN_NAME);
                    ptmt = conn.prepareStatement(insert_sql);

                }
                item = (MonitorDataPostStruct) data_it.next();
                seq++;

                // ID is the log PK with seq appended as text, e.g. log PK abc and seq 42 give
                // abc42; a null log PK gives null42.
                ptmt.setString(1, item.getLogPK() + seq);
                ptmt.setString(2, item.getLogPK());
                ptmt.setLong(3, item.getCallId());
                ptmt.setLong(4, item.getParentCallId());
                ptmt.setString(5, item.getStatement());
                ptmt.setString(6, item.getDataType());
                // Execution time in milliseconds; the start and end times are also written as text
                // with the formatter pattern.
                ptmt.setLong(7, item.getEndTime() - item.getStartTime());

                Date date = new Date();
                date.setTime(item.getStartTime());
                ptmt.setString(8, formatter.format(date));
                date.setTime(item.getEndTime());
                ptmt.setString(9, formatter.format(date));
                ptmt.setString(10, item.getUiid());
                ptmt.setString(11, item.getServerIP());
                ptmt.setString(12, item.getUserIp());
                // Missing or empty operator and organization ids are written as -1.
                if (item.getOpid() != null && !item.getOpid().equals(""))
                    ptmt.setString(13, item.getOpid());
                else
                    ptmt.setString(13, "-1");
                if (item.getOrgid() != null && !item.getOrgid().equals(""))
                    ptmt.setString(14, item.getOrgid());
                else
                    ptmt.setString(14, "-1");
                ptmt.setString(15, item.getServerID());
                ptmt.setString(16, getParaString(item.getStatementPara()));
                ptmt.setString(17, getExceptionString(item.getException()));

                ptmt.addBatch();
            }

            ptmt.executeBatch();
            ptmt.close();
            ServiceManager.getSession().commitTransaction();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            ServiceManager.getSession().rollbackTransaction();
        }
        finally
        {
            if (ptmt != null)
            {
                try
                {
                    ptmt.close();
                }
                catch (Exception ignore)
                {
                }
            }
        }

        if (seq > 100000)
            seq = 0;

        if (log.isInfoEnabled())
        {
            log.info("保存" + dataList.size() + "监控数据到数据库！");
        }
    }

    private String getExceptionString(Throwable exception)
    {
        if (exception != null)
        {
            // The full stack trace text is cut to 3000 characters once its byte length in the
            // platform default charset exceeds 3000; a null exception gives null.
            StringWriter sw = new StringWriter();
            exception.printStackTrace(new PrintWriter(sw));
            String s = sw.toString();
            if (s.getBytes().length > 3000)
            {
                s = s.substring(0, Math.min(s.length(), 3000));
            }
            return s;
        }

        return null;
    }

    //把Object[]转换为XML字符串，超长时截断
    private String getParaString(Object[] paras)
    {
    	// XStream serializes the argument array to XML, and output longer than paralength, 3000
    	// characters, is cut, so stored XML can end mid-element.
    	String paraString = sm.toXML(paras);
    	
    	if(paraString.length()>paralength){
    		paraString = paraString.substring(0,paralength);
    	}
    	return paraString;
    }
}
