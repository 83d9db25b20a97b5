/*
 * Builds DataSourceDefine entries for the configured data sources by reading account rows through
 * a primary DataSource. getAllDataSrcDefine reads table names and a prefetch flag from property
 * elements, then takes one of two paths. The plain path builds a host:port:SID URL for each
 * account code. The prefetch path may limit the sources through a per-process exe.properties file,
 * and it can resolve an advanced URL through relation and URL tables keyed by server name. Both
 * paths run the stored password through transPassword, whose "{o}" prefix tells
 * DBCPDataSrcForOracle not to decrypt again, and both append to m_objDataSourceList.
 */
package com.ai.appframe2.transaction.dbdatasource;

import com.ai.appframe2.util.K;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class DBDataSource4HNImpl implements DBDataSource{
	
	   /**
 * log
 */
	private static transient Log log=LogFactory.getLog(DBDataSource4HNImpl.class);
	
	/**
	 * An empty or null dsList only logs a warning and returns, before primaryDS is checked, so a
	 * missing primary source is an error only when there are sources to load.
	 */
	public void getAllDataSrcDefine(DataSource primaryDS , List propList , List dsList , List m_objDataSourceList) throws Exception {
		
		
		 // 没有配置数据源
        if (dsList == null || dsList.size() == 0){
		   log.warn("\u672c\u5e94\u7528\u672a\u914d\u7f6e\u6570\u636e\u6e90\u4fe1\u606f");
		   return;
		}
		
		
		if (primaryDS==null)
			throw new Exception("\u672a\u914d\u7f6e\u57fa\u7840\u6570\u636e\u6e90\u8fde\u63a5!");
		
//			 读取配置的表名以及是否预取
		String dbAcctTable = "cfg_db_acct";
		// These defaults hold unless the tableName, urlTableName or relatTableName properties
		// replace them.
		String dbUrlTable = "cfg_db_url";
		String dbRelatTable = "cfg_db_relat";
		boolean isPrefetch = false;
		if (propList != null && propList.size() > 0) {
		     // Every property is visited with no early exit, so when a name repeats, the last
		     // non-blank value wins. Prefetch is on only when its value trims to "true" in any
		     // case, e.g. " TRUE ".
		     for (int i = 0; i < propList.size(); i++) {
		          Element tmp = (Element) propList.get(i);
		          String eName = tmp.attributeValue("name");
		          if (StringUtils.isNotBlank(eName)
		               && StringUtils.isNotBlank(tmp.attributeValue("value")))
		          {
			          if (eName.equalsIgnoreCase("tableName"))
			               dbAcctTable = ((String) tmp.attributeValue("value")).trim();
			          else if (eName.equalsIgnoreCase("urlTableName"))
			        	   dbUrlTable = ((String) tmp.attributeValue("value")).trim();
			          else if (eName.equalsIgnoreCase("relatTableName"))
			        	   dbRelatTable = ((String) tmp.attributeValue("value")).trim(); 
			          else if (eName.equalsIgnoreCase("prefetch") && ((String)tmp.attributeValue("value")).trim().equalsIgnoreCase("true"))
			        	  isPrefetch = true;
		          }
		     }
		}
//		 获得数据源定义
		if (isPrefetch)
			_getDataSrcDefineWhenPrefetch(primaryDS , dbAcctTable , dbUrlTable , dbRelatTable , dsList , m_objDataSourceList );
		else{
			// Without prefetch, the URL and relation table names are read but not used.
			_getDataSrcDefine(primaryDS , dbAcctTable , dsList , m_objDataSourceList );
		}
	}
	/**
	 * 不采用addressing结构
	 */
    private void _getDataSrcDefine(DataSource baseDataSource,String dbAcctTable,List dsList,List m_objDataSourceList) throws Exception{
    	
    	// Each definition gets its own connection from baseDataSource, which the finally block
    	// closes again.
    	for (int i = 0; i < dsList.size(); i++) {
		    
    		Element tempE = (Element) dsList.get(i);
		    // 为AppFrame加数据源
			DataSourceDefine aDsd = new DataSourceDefine(tempE);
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
				// An account code may match at most one row in state 'U'. A second row throws,
				// while no row leaves the XML values untouched and the definition is still added.
				int j=0;        //定义循环次数，以记录是否有查询到多条记录
				while (rs.next()) {
					//用于记录是否有查询到多条记录
			        if (j>0) {
			       	 throw new Exception("\u6839\u636e\u4e3b\u952e["+aDsd.getName().trim()+"]\u67e5\u8be2\u51fa\u591a\u6761"+dbAcctTable+"\u8bb0\u5f55");
			        }
			        // Example: HOST db1, PORT 1521 and SID orcl give
			        // jdbc:oracle:thin:@db1:1521:orcl.
			        String url = "jdbc:oracle:thin:@"+rs.getString("HOST") + ":" + rs.getString("PORT")+":"+rs.getString("SID");
			        //设置用户名		        
			        aDsd.setUserName(rs.getString("USERNAME"));
			        //设置密码
			        aDsd.setPassword(transPassword(rs.getString("PASSWORD")));
			        aDsd.setSrcURL(url);
			        //设置最大最小连接数
			        if (aDsd.getMaxLimit() == 0) {
			       	 // Table defaults fill in only the limits the XML left at 0, whether the
			       	 // element was missing or written as 0.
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
    //采用数据库或者属性文件的addessing结构
    private void _getDataSrcDefineWhenPrefetch(DataSource baseDataSource , String dbAcctTable , String dbUrlTable , String dbRelatTable ,
    		 List dsList,List m_objDataSourceList) throws Exception{
    	
    	// 获得服务名
    	String serverName = _getServerName();
    	
//    	 判断是否存在system/service/exe.properties 文件
    	boolean isExPproperties=false;
    	// 存进程对应的连接池名
    	HashMap selectedPool = new HashMap();
    	// The file is read through the context class loader. When it exists, only the sources
    	// listed under <serverName>.datasource are loaded, and the name used for the advanced URL
    	// lookup becomes the value of <serverName>.relat.
    	InputStream input = Thread.currentThread().getContextClassLoader().getResourceAsStream("system/service/exe.properties");
    	if(input!=null){
			log.debug("\u91c7\u7528\u8fdb\u7a0b\u540d\u5b57\u5bf9\u5e94\u7684system/service/exe.properties\u914d\u7f6e\u6587\u4ef6");
			isExPproperties=true;
			Properties p = new Properties();
			try {
				p.load(input);
			} finally {
				input.close();
			}
			String ds = p.getProperty(serverName+".datasource");
			if(StringUtils.isBlank(ds)) throw new Exception("\u5fc5\u987b\u8981\u6709.datasource");
			// From here on, serverName holds the relat value, which _getAdvanceUrlByDbAcctCode
			// matches against server_name.
			serverName = p.getProperty(serverName + ".relat");
			if(StringUtils.isBlank(serverName)) throw new Exception("\u5fc5\u987b\u8981\u6709.relat");
			String[] dsArray = StringUtils.split(ds,",");
			for(int i=0;i<dsArray.length;i++) {
				// Only the keys matter. The comma-split entries are not trimmed, and the check
				// below compares untrimmed names, so entries must match names exactly.
				selectedPool.put(dsArray[i],null);
			}
			log.debug("\u4f7f\u7528\u7684\u6570\u636e\u6e90:" + StringUtils.join(dsArray,"  "));
		}else
	   		 isExPproperties=false;
    	
    	for (int i = 0; i < dsList.size(); i++) {
		    
    		Element tempE = (Element) dsList.get(i);
		    // 为AppFrame加数据源
			DataSourceDefine aDsd = new DataSourceDefine(tempE);
			// 判断是否采用高级url外挂方式
			String isAdvance = tempE.attributeValue("isAdvanceUrl");
			// Sources left out of the list get no definition and open no connection.
			if(isExPproperties && !selectedPool.containsKey(aDsd.getName()))
				continue;	 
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
				int j=0; //定义循环次数，以记录是否有查询到多条记录
				while (rs.next()) {
					//用于记录是否有查询到多条记录
			        if (j>0) throw new Exception("\u6839\u636e\u4e3b\u952e["+aDsd.getName().trim()+"]\u67e5\u8be2\u51fa\u591a\u6761cfg_db_acct\u8bb0\u5f55");
			        String url = null; 
			        // 是否指定了高级url
			        if(StringUtils.isNotBlank(isAdvance) && (isAdvance.trim().equalsIgnoreCase("true") || isAdvance.trim().equalsIgnoreCase("y"))) {
				       if(log.isDebugEnabled())
				     	 log.debug("\u8fde\u63a5\u6c60"+aDsd.getName().trim()+"\u91c7\u7528\u9ad8\u7ea7URL");
				       
					  // This runs on the same connection while rs is still open. The helper closes
					  // only its own statement and result set.
					  String advUrl = _getAdvanceUrlByDbAcctCode(conn , serverName , dbUrlTable , dbRelatTable , aDsd.getName().trim());
			          url = "jdbc:oracle:thin:@"+advUrl;
					}else{
				        url = "jdbc:oracle:thin:@"+rs.getString("HOST") + ":" + rs.getString("PORT") + ":" + rs.getString("SID");
				    }
			        //设置用户名		        
			        aDsd.setUserName(rs.getString("USERNAME"));
			        //设置密码
			        aDsd.setPassword(transPassword(rs.getString("PASSWORD")));
			        aDsd.setSrcURL(url);
			        //设置最大最小连接数
			        if (aDsd.getMaxLimit() == 0) {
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
    
    /**
     * Returns the trimmed server name from the appframe.server.name system property. Otherwise it
     * falls back to WebSphere's ServerName.getDisplayName, called reflectively as a static method,
     * and a failed call there is only logged. A name that is still blank throws, and since the
     * prefetch path always calls this, that path needs a name even when no source uses an advanced
     * URL. As a side effect it sets the Oracle session module and action properties, e.g. the name
     * node1 gives module "JTC node1".
     */
    private String _getServerName() throws Exception {
		
		// 如果配置了机器名或者实例名
		String serverName = System.getProperty("appframe.server.name");
		
		// 为空,可能是用的websphere服务
		if (StringUtils.isBlank(serverName)) {
			try{
				Class clazz = Class.forName("com.ibm.websphere.runtime.ServerName");
				Method getFullName = clazz.getMethod(
						"getDisplayName");
				serverName = (String) getFullName.invoke(null); 
			}
			catch(Exception e){
				log.error("\u83b7\u53d6websphere\u7684displayName\u5931\u8d25\uff0c\u53ef\u80fd\u4e0d\u662f\u7528\u7684websphere\uff1a"+e.getMessage(),e);
			}
		}
		if (StringUtils.isBlank(serverName)){
			log.fatal("\u91c7\u7528\u9ad8\u7ea7URL\u65b9\u5f0f\uff0c\u4f46\u662f\u59cb\u7ec8\u65e0\u6cd5\u83b7\u5f97serverName.\u4ece-Dappframe.server.name\u6216\u8005was\u7684getDisplayName\u4e2d\u83b7\u5f97");
			throw new Exception("\u59cb\u7ec8\u65e0\u6cd5\u83b7\u5f97serverName.\u4ece-Dappframe.server.name\u6216\u8005was\u7684getDisplayName\u4e2d\u83b7\u5f97");
		}
		serverName = ((String) serverName).trim();

		// 将connection中module属性设置为JTC serverName
		System.setProperty("appframe.oracle.session.module.name","JTC "+serverName);
		// 将connection中action属性设置为JAVA
		System.setProperty("appframe.oracle.session.action.name","JAVA");
		return serverName;

	}

    
    
    /**
     * Finds the one active URL that links dbAcctCode to serverName by joining the relation table's
     * url_name to the URL table's name, with both rows in state 'U'. Zero or several rows log a
     * fatal message and throw, so a returned URL is never null. The caller's connection is used
     * but not closed.
     */
    private String _getAdvanceUrlByDbAcctCode(Connection conn , String serverName , String dbUrlTable
    		, String dbRelatTable , String dbAcctCode) throws Exception {
	
		String url = null;
		PreparedStatement ptmt = null;
        ResultSet rs = null;
		try{
			 ptmt = conn.prepareStatement("select c2.url as URL from "+dbRelatTable+" c1,"+dbUrlTable+" c2 where c1.url_name = c2.name and c1.db_acct_code = ? and c1.server_name = ? and c1.state='U' and c2.state = 'U' ");
			 ptmt.setString(1,dbAcctCode);
			 ptmt.setString(2,serverName);
			 rs = ptmt.executeQuery();
//			 用于记录是否有查询到多条记录
			 int j=0;
			 while (rs.next()) {
		        if (j>0) {
		       	 log.fatal("\u91c7\u7528\u9ad8\u7ea7URL\u65b9\u5f0f,db_acct_code:"+dbAcctCode+",server_name:"+serverName+"\u67e5\u8be2\u51fa\u591a\u6761"+dbRelatTable+"\u8bb0\u5f55");
		       	 throw new Exception("\u6839\u636edb_acct_code:"+dbAcctCode+",server_name:"+serverName+"\u67e5\u8be2\u51fa\u591a\u6761"+dbRelatTable+"\u8bb0\u5f55");
		        }
		        // The stored URL lacks the jdbc:oracle:thin:@ prefix, which the caller adds.
		        url = rs.getString("URL").trim();
		        j++;
			 }
			 if (j==0){
				 log.fatal("\u91c7\u7528\u9ad8\u7ea7URL\u65b9\u5f0f,db_acct_code:"+dbAcctCode+",server_name:"+serverName+"\u6ca1\u6709\u67e5\u8be2\u5230\u8bb0\u5f55");
				 throw new Exception("\u6839\u636edb_acct_code:"+dbAcctCode+",server_name:"+serverName+"\u6ca1\u6709\u67e5\u8be2\u5230\u8bb0\u5f55"); 
			 }
			
		}catch(Exception ex){
			throw ex;
		}
		finally{
			 if (rs!=null) rs.close();
			 if(ptmt!=null) ptmt.close();
		}

		return url;
	}
	
	
    /**
     * 密码转换算法
     *
     * @param pwd String
     * @return String
     */
    public String transPassword(String pwd) throws Exception{
       
       //密码解密
    	 pwd = K.k_s(pwd);    	
    	 //加上{o}前缀，表明密码已经解密，使用时无需再解密
         pwd = "{o}" + pwd;
         // The result is "{o}" followed by the output of K.k_s. DBCPDataSrcForOracle strips that
         // prefix and skips its own decryption step.
         return pwd;
       
    }

}
