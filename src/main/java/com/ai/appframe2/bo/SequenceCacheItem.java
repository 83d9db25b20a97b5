/*
 * Hands out numeric IDs from a database sequence by turning each fetched sequence value into a
 * block of m_increment IDs kept in memory. The constructor builds the query for the database type.
 * getNewId picks a block strategy from m_skipType. Both strategies share m_currentValue and
 * m_point under a lock on this instance and refetch once a block is used up.
 */
package com.ai.appframe2.bo;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.common.SequenceDeal;
import com.ai.appframe2.common.ServiceManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public  class SequenceCacheItem{
	private static transient Log log = LogFactory.getLog(SequenceCacheItem.class);	
	String m_datasourceName; 
	int m_skipType;
	String m_type;
	Object m_object;
	long m_increment=10;
	 String m_sequenceSql;
	/**
	 * -1 means no block has been fetched yet, so the first call always queries the database.
	 */
	long m_currentValue=-1;
	/**
	 * Counts the IDs already handed out from the current block; reaching m_increment forces a
	 * refetch.
	 */
	int m_point=0;
	SequenceDeal sequenceDeal=null;
	
	public SequenceCacheItem(String dataSoureName,int skipType,String sequenceName, long increment,String dealClass) throws Exception {
		this.m_datasourceName=dataSoureName;
		this.m_skipType=skipType;
		this.m_increment=increment;
		if(dealClass!=null&&dealClass.trim().length()>0){
			sequenceDeal=(SequenceDeal)ClassLoaderUtil.loadClass(dealClass).newInstance();
		}
		if (m_increment<=0)
			throw( new AIException("在ID_GENERATOR中没有为" + sequenceName + "配置 INCREMENT_VALUE 值") );
		
		Connection conn=null;
		// A transaction is started only when none is active, and only that one is rolled back,
		// because the connection is used just to detect the database type.
		boolean isStartTransaction=ServiceManager.getSession().isStartTransaction();
		if(!isStartTransaction){
			ServiceManager.getSession().startTransaction();
		}
		try{			
			conn=ServiceManager.getSession().getConnectionByRealDataSourceName(dataSoureName);
			String dbtype = ServiceManager.getDatabaseType(conn);
			if(dbtype!=null && dbtype.equalsIgnoreCase("DB2")){
				m_sequenceSql="SELECT nextval for "+ sequenceName+"  as id FROM SYSIBM.SYSDUMMY1";
			}else{
				m_sequenceSql = "select " + sequenceName + 
		           ".NextVal as id from dual";
			}
		}finally{
			if(conn!=null){
				conn.close();
			}
			if(!isStartTransaction){
				ServiceManager.getSession().rollbackTransaction();
			}
		}
	}
    /**
	 * 获得序列最新值.支持数据库内部跳值和JVM内部跳值两种策略。
	 */
	public long getNewId() throws Exception {
		long result;
		if(m_skipType==1){//跳数据库数值
			result = getNewIdDBSkip();
		}else if(m_skipType==2){//跳内存数值
			result = getNewIdJVMSkip();
		}else{
			throw new Exception("不支持的跳跃类型："+m_skipType);
		}
		if(sequenceDeal!=null){
			result=sequenceDeal.transferNewId(result);
		}
		return result;
	}
	/**
	 * JVM中跳值
	 */
	protected long getNewIdJVMSkip() throws Exception{
		// An increment of 1 needs no block, so each call queries the database directly without
		// locking.
		if (m_increment == 1)
			return getSequenceID(this.m_datasourceName,m_sequenceSql);

		synchronized (this) {
			if (m_currentValue>0 && m_point < m_increment) {
				m_currentValue++;
			} else {
				m_point=0;
				// With increment 10, a fetched value of 5 gives 50 through 59 over the next ten
				// calls.
				m_currentValue = getSequenceID(this.m_datasourceName,m_sequenceSql) * m_increment;
			}
			m_point++;
			return  m_currentValue ;
		}
	}
	/**
	 * 数据库中跳值
	 */
	protected long getNewIdDBSkip() throws Exception{
		if (m_increment == 1)
			return getSequenceID(this.m_datasourceName,m_sequenceSql);

		synchronized (this) {
			if (m_currentValue>0 && m_point < m_increment) {
				m_currentValue++;
			} else {
				m_point=0;
				// The fetched value starts the block: 100 gives 100 through 109 for increment 10,
				// so blocks stay disjoint only if the sequence steps by at least m_increment.
				m_currentValue = getSequenceID(this.m_datasourceName,m_sequenceSql);
			}
			m_point++;
			return  m_currentValue ;
		}
	}
	/**
	 * 从数据库获得序列的下一个值
	 */
	protected static long getSequenceID(String dataSourceName,String sequenceSql) throws Exception {
		Connection conn=null;
		Statement stmt=null;
		ResultSet rowSet=null;
		// Stays -1 when the query returns no row.
		long result=-1;
		try{
			conn=ServiceManager.getSession().getConnectionByRealDataSourceName(dataSourceName);
			stmt = conn.createStatement();
			rowSet = stmt.executeQuery(sequenceSql);
			if(log.isDebugEnabled())
				log.debug(sequenceSql);
			if (rowSet.next()) {
				result=rowSet.getLong(1);
			}
		}finally{
			try{
				if(rowSet!=null){
					rowSet.close();
				}
				if(stmt!=null){
					stmt.close();
				}
			}finally{
				if(conn!=null){
					conn.close();
				}
			}
		}
		return result;
	}
	
	
}
