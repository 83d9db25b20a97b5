/*
 * Writes an array of statistics items into the APPFRAME_STAT table with JDBC batch inserts, adding
 * one row for each call container of each item. save takes the connection name from the stat
 * manager factory, starts a session transaction, prepares the insert and adds rows to it. Every
 * 1000 items it runs the batch, closes the statement, commits, and then opens a new transaction
 * and statement. Each row's ID comes from the session id generator under the same connection name.
 * Any failure is logged and the open transaction is rolled back; nothing is rethrown to the
 * caller.
 */
package com.ai.monitor.stat;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.monitor.stat.IStatPersistent;
import com.ai.appframe2.monitor.stat.StatItem;
import com.ai.appframe2.monitor.stat.StatItemContainter;
import com.ai.appframe2.monitor.stat.StatManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatPersistentDBImpl implements IStatPersistent{

	private static transient Log log = LogFactory.getLog(StatPersistentDBImpl.class);
	
    /**
     * The sixteen placeholders are bound by position in save, so their order here must match the
     * setter indexes used there.
     */
    private static String S_SQL = "insert into APPFRAME_STAT (ID, SERVER_ID, STAT_TYPE, STAT_NAME, START_TIME, END_TIME,  PARENT,FET_NUM, SUCCESS_NUM, FAIL_NUM, SPEND_TIME, BEYOND_NUM, MIN_TIME, MAX_TIME,NAME_HASH_CODE,PARENT_HASH_CODE) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"; //包括MIN_TIME, MAX_TIME

	
	public void save(StatItem[] items) {
        String connName = StatManagerFactory.getInstance().getTransactionConnName();
        PreparedStatement ptmt = null;
        Connection conn = null;
        try {
            // An empty array returns before any transaction is started, so nothing is committed or
            // rolled back.
            if (items.length == 0) {
                return;
            }
            for (int i = 0; i < items.length; i++) {

                // Chunks are counted in items, not rows. With 2500 items, transactions start at i
                // = 0, 1000 and 2000; two are committed inside the loop and the last 500 items are
                // committed after it. A failure rolls back only the chunk that is open.
                if (i % 1000 == 0) {
                    if (i != 0) {
                        ptmt.executeBatch();
                        ptmt.close();
                        ServiceManager.getSession().commitTransaction();
                    }
                    ServiceManager.getSession().startTransaction();
                    conn = ServiceManager.getSession().getConnection(connName);
                    ptmt = conn.prepareStatement(S_SQL);
                }
                
                
                StatItem item = items[i];

                StatItemContainter[] cs = item.getCalls();
                for (int point = 0; point < cs.length; point++) {

                    ptmt.setLong(1, ServiceManager.getIdGenerator().getNewId(connName, "APPFRAME_STAT"));
                    ptmt.setString(2, item.getServerId());
                    ptmt.setString(3, item.getType());
                    ptmt.setString(4, item.getName());
                    ptmt.setTimestamp(5,new Timestamp(item.getStartTime()));
                    ptmt.setTimestamp(6,new Timestamp(item.getEndTime()));

                    ptmt.setString(7, cs[point].getParent());
                    ptmt.setLong(8, cs[point].getFetNum());
                    ptmt.setLong(9, cs[point].getSucessNum());
                    ptmt.setLong(10, cs[point].getFailNum());
                    ptmt.setLong(11, cs[point].getSpendTime());
                    ptmt.setLong(12, cs[point].getBeyondNum());
                    ptmt.setLong(13, cs[point].getMinTime());
                    ptmt.setLong(14, cs[point].getMaxTime());
                    // String hash codes are int values widened to long. A null parent makes
                    // hashCode throw, and control goes to the catch below.
                    ptmt.setLong(15, item.getName().hashCode());
                    ptmt.setLong(16, cs[point].getParent().hashCode());  //PARENT_HASH_CODE
                    ptmt.addBatch();
                }
             }
            ptmt.executeBatch();
            ptmt.close();            
            ServiceManager.getSession().commitTransaction();
            if(log.isInfoEnabled()){
            	// Logs the number of items, not the number of rows inserted.
            	log.info("持久化统计数据记录数：" + items.length);
            }
        }catch(Throwable e){

        	log.error("持久化统计数据失败", e);

            try {
                ServiceManager.getSession().rollbackTransaction();
            }
            catch (Throwable ex) {
            	log.error("持久化统计数据失败", ex);
            }
        }
	}

}
