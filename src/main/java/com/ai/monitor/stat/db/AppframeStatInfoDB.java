/*
 * Reads monitoring statistics from the appframe_stat table. Each public method builds a SELECT,
 * adds an optional filter only for each argument that is non-blank or non-zero, puts the values in
 * a named-parameter map and passes both to AppframeStatEngine.getBeansFromSql. Each query runs in
 * its own transaction: a transaction already open on the current session is suspended first and
 * resumed in finally. The connection name from StatManagerFactory is suspended before the query
 * and resumed afterwards, on both the success and the failure path. Any failure rolls back and is
 * rethrown wrapped in an Exception.
 */
package com.ai.monitor.stat.db;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.monitor.stat.StatManagerFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AppframeStatInfoDB{

    /**
     * Stays null until the first getInstance call fills it in; the class keeps no other state.
     */
    public static AppframeStatInfoDB instance = null;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static AppframeStatInfoDB getInstance() {
      if (null == instance) {
          instance = new AppframeStatInfoDB();
      }
      return instance;
    }

    /**
     * Returns full rows ordered by id; a blank serverId, a statNameHash of 0 or a blank time drops
     * that filter, so with every filter empty the whole table is returned.
     */
    public IAppframeStatValue[] getAppframeStateValue(String serverId, long statNameHash, String startTime, String endTime) throws Exception{
      // Remembers whether the caller had a transaction open, so that finally resumes only a
      // transaction that was actually suspended here.
      boolean isStart = ServiceManager.getSession().isStartTransaction();
  		if (isStart)
  			ServiceManager.getSession().suspend();
  			
  		try {
  	        // Starts a new transaction so that the read commits or rolls back separately from the
  	        // caller's work.
  	        ServiceManager.getSession().startTransaction();
  
  	        ServiceManager.getSession().suspendDataSource(StatManagerFactory.getInstance().getTransactionConnName());
  
  			// The constant "1 = 1" lets every optional filter start with " and ", whichever
  			// filters are present.
  			String sql = "select * from appframe_stat where 1 = 1 ";
  			Map param = new HashMap();
  			if (StringUtils.isNotBlank(serverId)) {
  				sql += " and " + "SERVER_ID" + " = :serverId ";
  				param.put("serverId",serverId);
  			}
  			// A hash of 0 means "no filter", so rows whose NAME_HASH_CODE really is 0 cannot be
  			// selected on their own.
  			if (statNameHash != 0) {
  				sql += " and " + "NAME_HASH_CODE" + " = :statNameHash ";
  				param.put("statNameHash",new Long(statNameHash));
  			}
  			if (StringUtils.isNotBlank(startTime)) {
  				// Times are text in the 'yyyy-mm-dd hh24:mi:ss' pattern; together with the
  				// END_TIME bound, only rows whose whole period lies inside the window match.
  				sql += " and " + "START_TIME" + " >= to_date( :startTime ,'yyyy-mm-dd hh24:mi:ss') ";
  				param.put("startTime",startTime);
  			}
  			if (StringUtils.isNotBlank(endTime)) {
  				sql += " and " + "END_TIME" + " <= to_date( :endTime ,'yyyy-mm-dd hh24:mi:ss') ";
  				param.put("endTime",endTime);
  			}
  			sql += " order by id ";
  			// Only fixed column names are concatenated into the SQL; every caller value goes
  			// through the named parameters in param.
  			IAppframeStatValue[] values = AppframeStatEngine.getBeansFromSql(sql, param);
  			
  			// The data source is resumed before the commit, in the same order as on the rollback
  			// path.
  			ServiceManager.getSession().resumeDataSource();
  			ServiceManager.getSession().commitTransaction();
  			return values;
  		} catch (Throwable t) {
  			ServiceManager.getSession().resumeDataSource();
  			ServiceManager.getSession().rollbackTransaction();
  			throw new Exception(t);
  		}finally {
  			// Runs after the commit or the rollback, so the caller's transaction comes back only
  			// after this one has ended.
  			if (isStart)
  				ServiceManager.getSession().resume();
  		}
    }
    
    /**
     * 获取所有的server的id
     */
    public IAppframeStatValue[] getDistinctServerId(String startTime, String endTime) throws Exception{
      boolean isStart = ServiceManager.getSession().isStartTransaction();
  		if (isStart)
  			ServiceManager.getSession().suspend();
  			
  		try {
  	        ServiceManager.getSession().startTransaction();
  
  	        ServiceManager.getSession().suspendDataSource(StatManagerFactory.getInstance().getTransactionConnName());
  
  			// Returns one bean per distinct server_id in the time window; there is no order by, so
  			// the order is the database's.
  			String sql = "select distinct server_id from appframe_stat where 1 = 1 ";
  			Map param = new HashMap();
  			if (StringUtils.isNotBlank(startTime)) {
  				sql += " and " + "START_TIME" + " >= to_date( :startTime ,'yyyy-mm-dd hh24:mi:ss') ";
  				param.put("startTime",startTime);
  			}
  			if (StringUtils.isNotBlank(endTime)) {
  				sql += " and " + "END_TIME" + " <= to_date( :endTime ,'yyyy-mm-dd hh24:mi:ss') ";
  				param.put("endTime",endTime);
  			}
  			IAppframeStatValue[] values = AppframeStatEngine.getBeansFromSql(sql, param);
  			
  			ServiceManager.getSession().resumeDataSource();
  			ServiceManager.getSession().commitTransaction();
  			return values;
  		} catch (Throwable t) {
  			ServiceManager.getSession().resumeDataSource();
  			ServiceManager.getSession().rollbackTransaction();
  			throw new Exception(t);
  		}finally {
  			if (isStart){
          ServiceManager.getSession().resume();
  			}
  		}
    }
  
    /**
     * Lists the distinct stat_type values, optionally limited to one server and a time window.
     */
    public IAppframeStatValue[] getDistinctStatType(String serverId, String startTime, String endTime) throws Exception{
      boolean isStart = ServiceManager.getSession().isStartTransaction();
  		if (isStart){
  			ServiceManager.getSession().suspend();
  		}
  		try {
  	        ServiceManager.getSession().startTransaction();
  
  	        ServiceManager.getSession().suspendDataSource(StatManagerFactory.getInstance().getTransactionConnName());
  
  			// There is no order by here either, so results arrive unsorted.
  			String sql = "select distinct stat_type from appframe_stat where 1 = 1 ";
  			Map param = new HashMap();
  			if (StringUtils.isNotBlank(serverId)) {
  				sql += " and " + "SERVER_ID" + " = :serverId ";
  				param.put("serverId",serverId);
  			}
  			if (StringUtils.isNotBlank(startTime)) {
  				sql += " and " + "START_TIME" + " >= to_date( :startTime ,'yyyy-mm-dd hh24:mi:ss') ";
  				param.put("startTime",startTime);
  			}
  			if (StringUtils.isNotBlank(endTime)) {
  				sql += " and " + "END_TIME" + " <= to_date( :endTime ,'yyyy-mm-dd hh24:mi:ss') ";
  				param.put("endTime",endTime);
  			}
  			IAppframeStatValue[] values = AppframeStatEngine.getBeansFromSql(sql, param);
  			
  			ServiceManager.getSession().resumeDataSource();
  			ServiceManager.getSession().commitTransaction();
  			return values;
  		} catch (Throwable t) {
  			ServiceManager.getSession().resumeDataSource();
  			ServiceManager.getSession().rollbackTransaction();
  			throw new Exception(t);
  		}finally {
  			if (isStart){
          ServiceManager.getSession().resume();
  			}
  		}
    }
  
    /**
     * Groups the statistics by name and totals the call counts, optionally filtered by server,
     * stat type and time window.
     */
    public IAppframeStatValue[] getDistinctStatName(String serverId, String statType, String startTime, String endTime) throws Exception{
      boolean isStart = ServiceManager.getSession().isStartTransaction();
  		if (isStart){
  			ServiceManager.getSession().suspend();
  		}
  		try {
  	        ServiceManager.getSession().startTransaction();
  
  	        ServiceManager.getSession().suspendDataSource(StatManagerFactory.getInstance().getTransactionConnName());
  
  			// fet_num adds the summed successes and failures of each group; for example, rows with
  			// 3 successes and 1 failure and with 5 and 0 give 9.
  			String sql = "select name_hash_code,stat_name,sum(success_num)+sum(fail_num) fet_num from appframe_stat where 1 = 1 ";
  			Map param = new HashMap();
  			if (StringUtils.isNotBlank(serverId)) {
  				sql += " and " + "SERVER_ID" + " = :serverId ";
  				param.put("serverId",serverId);
  			}
  			if (StringUtils.isNotBlank(statType)) {
  				sql += " and " + "STAT_TYPE" + " = :statType ";
  				param.put("statType",statType);
  			}
  			if (StringUtils.isNotBlank(startTime)) {
  				sql += " and " + "START_TIME" + " >= to_date( :startTime ,'yyyy-mm-dd hh24:mi:ss') ";
  				param.put("startTime",startTime);
  			}
  			if (StringUtils.isNotBlank(endTime)) {
  				sql += " and " + "END_TIME" + " <= to_date( :endTime ,'yyyy-mm-dd hh24:mi:ss') ";
  				param.put("endTime",endTime);
  			}
  			// Grouping on both the hash and the name gives a separate result for each pair,
  			// including two names that share a hash.
  			sql += " group by name_hash_code,stat_name ";
  			IAppframeStatValue[] values = AppframeStatEngine.getBeansFromSql(sql, param);
  			
  			ServiceManager.getSession().resumeDataSource();
  			ServiceManager.getSession().commitTransaction();
  			return values;
  		} catch (Throwable t) {
  			ServiceManager.getSession().resumeDataSource();
  			ServiceManager.getSession().rollbackTransaction();
  			throw new Exception(t);
  		}finally {
  			if (isStart){
          ServiceManager.getSession().resume();
  			}
  		}
    }
  
    /**
     * Totals the call counts per parent of the rows matching the filters; statNameHash 0 drops the
     * name filter.
     */
    public IAppframeStatValue[] getDistinctParent(String serverId, long statNameHash, String startTime, String endTime) throws Exception{
      boolean isStart = ServiceManager.getSession().isStartTransaction();
  		if (isStart){
  			ServiceManager.getSession().suspend();
  		}
  		try {
  	        ServiceManager.getSession().startTransaction();
  
  	        ServiceManager.getSession().suspendDataSource(StatManagerFactory.getInstance().getTransactionConnName());
  
  			// Both a real NULL and the literal text 'NULL' in parent are treated as "no parent"
  			// and left out.
  			String sql = "select parent,parent_hash_code,sum(success_num)+sum(fail_num) fet_num from appframe_stat where parent is not null and parent != 'NULL' ";
  			Map param = new HashMap();
  			if (StringUtils.isNotBlank(serverId)) {
  				sql += " and " + "SERVER_ID" + " = :serverId ";
  				param.put("serverId",serverId);
  			}
  			if (statNameHash != 0) {
  				sql += " and " + "NAME_HASH_CODE" + " = :statNameHash ";
  				param.put("statNameHash",new Long(statNameHash));
  			}
  			if (StringUtils.isNotBlank(startTime)) {
  				sql += " and " + "START_TIME" + " >= to_date( :startTime ,'yyyy-mm-dd hh24:mi:ss') ";
  				param.put("startTime",startTime);
  			}
  			if (StringUtils.isNotBlank(endTime)) {
  				sql += " and " + "END_TIME" + " <= to_date( :endTime ,'yyyy-mm-dd hh24:mi:ss') ";
  				param.put("endTime",endTime);
  			}
  			// Each parent and hash pair becomes one result whose fet_num covers all of its
  			// matching rows.
  			sql += " group by parent,parent_hash_code ";
  			IAppframeStatValue[] values = AppframeStatEngine.getBeansFromSql(sql, param);
  			
  			ServiceManager.getSession().resumeDataSource();
  			ServiceManager.getSession().commitTransaction();
  			return values;
  		} catch (Throwable t) {
  			ServiceManager.getSession().resumeDataSource();
  			ServiceManager.getSession().rollbackTransaction();
  			throw new Exception(t);
  		}finally {
  			if (isStart){
          ServiceManager.getSession().resume();
  			}
  		}
    }
  
    /**
     * Totals the call counts per stat whose PARENT_HASH_CODE equals parentHash; with parentHash 0
     * the filter is dropped and every stat is grouped.
     */
    public IAppframeStatValue[] getDistinctChild(String serverId, long parentHash, String startTime, String endTime) throws Exception{
      boolean isStart = ServiceManager.getSession().isStartTransaction();
  		if (isStart){
  			ServiceManager.getSession().suspend();
  		}
  			
  		try {
  	        ServiceManager.getSession().startTransaction();
  
  	        ServiceManager.getSession().suspendDataSource(StatManagerFactory.getInstance().getTransactionConnName());
  	        
  			// Unlike getDistinctParent, there is no condition on parent here, so rows without a
  			// parent are counted too when no parentHash is given.
  			String sql = "select stat_name,name_hash_code,sum(success_num)+sum(fail_num) fet_num from appframe_stat where 1=1 ";
  			Map param = new HashMap();
  			if (StringUtils.isNotBlank(serverId)) {
  				sql += " and " + "SERVER_ID" + " = :serverId ";
  				param.put("serverId",serverId);
  			}
  			if (parentHash != 0) {
  				sql += " and " + "PARENT_HASH_CODE" + " = :parentHash ";
  				param.put("parentHash",new Long(parentHash));
  			}
  			if (StringUtils.isNotBlank(startTime)) {
  				sql += " and " + "START_TIME" + " >= to_date( :startTime ,'yyyy-mm-dd hh24:mi:ss') ";
  				param.put("startTime",startTime);
  			}
  			if (StringUtils.isNotBlank(endTime)) {
  				sql += " and " + "END_TIME" + " <= to_date( :endTime ,'yyyy-mm-dd hh24:mi:ss') ";
  				param.put("endTime",endTime);
  			}
  			// The grouping uses the same name and hash pair as getDistinctStatName, so both
  			// methods return results of the same shape.
  			sql += " group by stat_name,name_hash_code ";
  			IAppframeStatValue[] values = AppframeStatEngine.getBeansFromSql(sql, param);
  			
  			ServiceManager.getSession().resumeDataSource();
  			ServiceManager.getSession().commitTransaction();
  			return values;
  		} catch (Throwable t) {
  			ServiceManager.getSession().resumeDataSource();
  			ServiceManager.getSession().rollbackTransaction();
  			throw new Exception(t);
  		}finally {
  			if (isStart){
          ServiceManager.getSession().resume();
  			}
  		}
    }
}
