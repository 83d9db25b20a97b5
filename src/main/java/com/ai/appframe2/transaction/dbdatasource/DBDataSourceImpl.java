/*
 * Builds a DataSourceDefine for each configured source that DBLimitFactory allows, filling it from
 * one account table reached through the primary DataSource. The table is sys_db_acct unless a
 * tableName property names another. Each allowed source takes its URL, user, password and default
 * limits from its active row and is appended to m_objDataSourceList. transPassword returns the
 * stored password unchanged.
 */
package com.ai.appframe2.transaction.dbdatasource;

import com.ai.appframe2.transaction.dbconnmanager.DBLimitFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class DBDataSourceImpl implements DBDataSource{

	private static transient Log log=LogFactory.getLog(DBDataSourceImpl.class);
	
	public void getAllDataSrcDefine(DataSource primaryDS , List propList , List dsList , List m_objDataSourceList) throws Exception {
		
		 // 没有配置数据源
        if (dsList == null || dsList.size() == 0){
		   log.warn("\u672c\u5e94\u7528\u672a\u914d\u7f6e\u6570\u636e\u6e90\u4fe1\u606f");
		   return;
		}
		
		if (primaryDS==null)
			throw new Exception("\u672a\u914d\u7f6e\u57fa\u7840\u6570\u636e\u6e90\u8fde\u63a5!");
		
//		 读取配置的表名
		String dbAcctTable = "sys_db_acct";
		if (propList != null && propList.size() > 0) {
		     for (int i = 0; i < propList.size(); i++) {
		          Element tmp = (Element) propList.get(i);
		          String eName = tmp.attributeValue("name");
		          if (StringUtils.isNotBlank(eName)
		               && StringUtils.isNotBlank(tmp.attributeValue("value"))
		               && eName.equalsIgnoreCase("tableName")) {
		               dbAcctTable = ((String) tmp.attributeValue("value")).trim();
		               // The first non-blank tableName wins, and any later ones are ignored.
		               break;
		          }
		     }
		}
//		 获得数据源定义
		_getDataSrcDefine(primaryDS , dbAcctTable , dsList , m_objDataSourceList );
		
	}
	
    private void _getDataSrcDefine(DataSource baseDataSource,String dbAcctTable,List dsList,List m_objDataSourceList) throws Exception{
    	   	
    	for (int i = 0; i < dsList.size(); i++) {
		    
    		Element tempE = (Element) dsList.get(i);
		    // 为AppFrame加数据源
			DataSourceDefine aDsd = new DataSourceDefine(tempE);
			//判断是否在受限的数据库	    
			if (!DBLimitFactory.getInstance().isAllowConnectDB(aDsd.getName())) {
				// A disallowed source is only logged and left out entirely, with no query run for
				// it.
				log.error("\u914d\u7f6e\u4e86\u6570\u636e\u6e90" + aDsd.getName() + "\uff0c\u4f46\u9650\u5236\u4f7f\u7528");
				continue;
			}
			
//			 从表获得其余的属性信息
			
		    Connection conn = null;
		    PreparedStatement ptmt = null;
		    ResultSet rs = null;
		    try{
		    	
//		    	 查询数据库本身
				conn = baseDataSource.getConnection();
				ptmt = conn.prepareStatement("select * from " + dbAcctTable + " where db_acct_code = ? and state ='U'");
				ptmt.setString(1, aDsd.getName().trim());
				rs = ptmt.executeQuery();
				// An account code may match at most one active row. No row keeps the XML values,
				// and the definition is still added.
				int j=0;        //定义循环次数，以记录是否有查询到多条记录
				while (rs.next()) {
					//用于记录是否有查询到多条记录
			        if (j>0) 
			       	 throw new Exception("\u6839\u636e\u4e3b\u952e["+aDsd.getName().trim()+"]\u67e5\u8be2\u51fa\u591a\u6761"+dbAcctTable+"\u8bb0\u5f55");
			        //设置url
			        String url = rs.getString("ADVANCE_URL");
			        // A non-blank ADVANCE_URL replaces host:port:SID, and either form then gets
			        // the jdbc:oracle:thin:@ prefix, e.g. db1:1521:orcl becomes
			        // jdbc:oracle:thin:@db1:1521:orcl.
			        if(StringUtils.isBlank(url))
				        url = rs.getString("HOST") + ":" + rs.getString("PORT")+":"+rs.getString("SID"); 
			        url = "jdbc:oracle:thin:@"+url;
			        //设置用户名
			        
			        aDsd.setUserName(rs.getString("USERNAME"));
			        //设置密码
			        aDsd.setPassword(transPassword(rs.getString("PASSWORD")));
			        aDsd.setSrcURL(url);
			        //设置最大最小连接数
			        if (aDsd.getMaxLimit() == 0) {
			       	 // Only limits the XML left at 0 take the table defaults.
			       	 aDsd.setMaxLimit(rs.getInt("DEFAULT_CONN_MAX"));
			        }
			        if (aDsd.getMinLimit() == 0) {
			       	 aDsd.setMinLimit(rs.getInt("DEFAULT_CONN_MIN"));
			        }
			        j++;

				}
				
				if(log.isDebugEnabled()){
	   			 log.debug("\u8fde\u63a5\u6c60" + aDsd.getName() + "\u8bbe\u7f6e\u5b8c\u6bd5");
	   		 }
		        
		        m_objDataSourceList.add(aDsd);
		        
		    }finally{
		    	 if (rs!=null) rs.close();
				 if(ptmt!=null) ptmt.close();
				 if (conn!=null) conn.close();
		    
		}
		    
	}
	
	}

    public String transPassword(String pwd) throws Exception{
    
    	// Having no {o} prefix, the password is later passed through Encrypt.DoDecrypt when
    	// DBCPDataSrcForOracle builds a pool from it.
    	return pwd;
    	
    }
	
}
