/*
 * Loads data source definitions from an XML configuration and turns them into javax.sql.DataSource
 * pools on demand. Construction parses the XML once. Each DataSrc element becomes a definition,
 * kept only if DBLimitFactory allows its name. When the list element carries db="true", a
 * pluggable DBDataSource class reads the definitions through a primary database instead.
 * Definitions sit in one list; getDataSource builds a pool from the matching definition the first
 * time a name is asked for and caches it by that name. The definition list can also be edited and
 * written back as XML.
 */
package com.ai.appframe2.transaction.dbdatasource;

import com.ai.appframe2.common.DataSourceFactory;
import com.ai.appframe2.transaction.dbconnmanager.DBLimitFactory;
import com.ai.appframe2.util.XmlUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * <p>
 * Description: 数据源的工厂类
 * </p>
 */
public class DataSrcFactoryImpl implements DataSourceFactory
{
    
    private static transient Log log = LogFactory
            .getLog(DataSrcFactoryImpl.class);
    
    /**
     * Definitions in configuration order, read as DataSourceDefine or DataSourceInterface; lookups
     * scan it and take the first name that matches ignoring case. The HashMap below caches the
     * pools already built, keyed by requested name.
     */
    private List m_objDataSourceList;
    
    // 保存已经打开的由连接池生成的数据源
    private HashMap m_dataSourceList;
    
    /**
     * Opens the URL's stream and closes it in finally even when parsing fails; the InputStream
     * constructor leaves closing to its caller.
     */
    public DataSrcFactoryImpl(java.net.URL url) throws Exception
    {
        // Both collections must exist before init, because init and initByDB add definitions to
        // the list.
        m_objDataSourceList = new ArrayList();
        m_dataSourceList = new HashMap();
        java.io.InputStream in = url.openStream();
        try
        {
            init(in);
        }
        finally
        {
            in.close();
        }
    }
    
    /**
     * 构造器
     * 
     * @param in
     *            输入流
     * @throws Exception 
     */
    public DataSrcFactoryImpl(java.io.InputStream in) throws Exception
    {
        m_objDataSourceList = new ArrayList();
        m_dataSourceList = new HashMap();
        init(in);
    }
    
    /**
     * Fills m_objDataSourceList from the XML; no pool is built here except the primary pool on the
     * database route.
     */
    private void init(java.io.InputStream in) throws Exception
    {
        Element root = XmlUtil.parseXml(in);
        // Accepts either a root that holds a DataSrcList child or a root that is itself the list.
        Element e = root.element("DataSrcList");
        if (e == null)
        {
            e = root;
        }
        // 看看是否是有数据库管理的数据源
        String isDB = e.attributeValue("db");
        // Only db="true", in any case, selects the database route; a missing or other value reads
        // the DataSrc elements directly.
        if (StringUtils.isNotBlank(isDB) && isDB.equalsIgnoreCase("true"))
        {
            // 从数据库获取数据源
            initByDB(e);
        }
        else
        {
            List l = e.elements("DataSrc");
            if (l != null)
            {
                for (int i = 0; i < l.size(); i++)
                {
                    DataSourceDefine dsd = new DataSourceDefine((Element) l
                            .get(i));
                    // Restricted names are dropped with an error log, so getDataSourceConfigInfo
                    // can never find them later.
                    if (DBLimitFactory.getInstance().isAllowConnectDB(
                            dsd.getName()))
                    {
                        m_objDataSourceList.add(dsd);
                    }
                    else
                    {
                        log.error("配置了数据源" + dsd.getName() + "，但限制使用");
                    }
                }
            }
        }
    }
    
    /**
     * Picks a DBDataSource implementation from the DataSrcClass elements, builds the primary pool,
     * and lets that implementation add the definitions.
     */
    private void initByDB(Element e) throws Exception
    {
        // 获取数据源类
        List classList = e.elements("DataSrcClass");
        String dsClassName = null;
        List propList = null;
        if (classList != null)
        {
            for (int i = 0; i < classList.size(); i++)
            {
                Element eClass = (Element) classList.get(i);
                String isUse = eClass.attributeValue("use");
                // The first DataSrcClass whose use attribute is blank or true wins and later ones
                // are ignored; its property children are passed on to getAllDataSrcDefine.
                if (StringUtils.isBlank(isUse)
                        || isUse.equalsIgnoreCase("true"))
                {
                    dsClassName = eClass.attributeValue("name");
                    // 获取属性
                    propList = eClass.elements("property");
                    break;
                }
            }
        }
        // Also reached when no DataSrcClass qualifies; propList then stays null.
        if (StringUtils.isBlank(dsClassName))
        {
            // 使用默认的数据源配置类
            dsClassName = DBDataSourceImpl.class.getName();
            
        }
        // 实例化这个类
        DBDataSource dbDS = (DBDataSource) Class.forName(dsClassName)
                .newInstance();
        // 获取主数据库配置
        Element eDSPrimary = e.element("DataSrcPrimary");
        // The primary pool is built directly rather than through getDataSource, so it is neither
        // limit-checked nor cached here. It stays null when DataSrcPrimary is absent.
        DataSource primaryDataSrc = null;
        if (eDSPrimary != null)
        {
            DataSourceDefine dsd = new DataSourceDefine(eDSPrimary);
            // The stored password goes through the chosen class's transPassword before the pool is
            // built from it.
            dsd.setPassword(dbDS.transPassword(dsd.getPassword()));
            primaryDataSrc = _getDataSource(dsd);
        }
        // 获取主数据源的数据源配置
        List destDataSrcList = e.elements("DataSrc");
        // The DBDataSource receives the output list and the raw DataSrc elements; this method
        // itself applies no DBLimitFactory filter on this route.
        dbDS.getAllDataSrcDefine(primaryDataSrc, propList, destDataSrcList,
                m_objDataSourceList);
    }
    
    /**
     * Builds a fresh DataSrcList element with one child per definition; add2Element appends the
     * same children to an element the caller supplies.
     */
    public org.dom4j.Element createElement()
    {
        Element e = XmlUtil.createElement("DataSrcList", "");
        for (int i = 0; i < m_objDataSourceList.size(); i++)
        {
            e.add(((DataSourceDefine) m_objDataSourceList.get(i))
                    .createElement());
        }
        return e;
    }
    
    /**
     * Returns the same element it was given, after appending one child per definition.
     */
    public org.dom4j.Element add2Element(Element e)
    {
        for (int i = 0; i < m_objDataSourceList.size(); i++)
        {
            e.add(((DataSourceDefine) m_objDataSourceList.get(i))
                    .createElement());
        }
        return e;
    }
    
    public String toString()
    {
        return XmlUtil.formatElement(createElement());
    }
    
    public void reset()
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * 取得数据源名name的连接
     */
    public Connection getConnection(String aDataSrcName) throws SQLException
    {
        // Goes through getDataSource, so the limit check, the definition lookup and first-use pool
        // creation all apply.
        DataSource ds = getDataSource(aDataSrcName);
        return ds.getConnection();
    }
    
    // 从缓存里面清除一个连接，以免以后再次取到
    public void removeConnectionFromcache(String aDataSrcName, Connection conn)
            throws SQLException
    {
        DataSource ds = getDataSource(aDataSrcName);
        // Only AIDataSource pools can evict a connection. Among those shown, the Oracle pool
        // removes it, while the DB2 and JNDI pools throw.
        if (ds instanceof AIDataSource)
        {
            ((AIDataSource) ds).removeConnectionFromcache(conn);
        }
        else
        {
            throw new SQLException("DataSource ： "
                    + ds.getClass().getName()
                    + "没有实现removeConnectionFromcache");
        }
    }
    
    /**
     * The limit is checked before the cache, so a restricted name is refused even if a pool was
     * already built for it. Synchronized, so threads that use data sources for the first time at
     * once build each pool once, one after the other.
     */
    public synchronized DataSource getDataSource(String aDataSrcName) throws SQLException
    {
        // 首先判断这个数据源是否允许
        if (!DBLimitFactory.getInstance().isAllowConnectDB(aDataSrcName))
        {
            throw new SQLException("已限制本应用访问此数据源：" + aDataSrcName);
        }
        
        // The cache key is the name exactly as passed, while the definition lookup ignores case,
        // so "Base" and "base" each get their own entry.
        if (m_dataSourceList.containsKey(aDataSrcName))
        {
            
            return (DataSource) m_dataSourceList.get(aDataSrcName);
        }
        // Throws SQLException when no definition matches, and then nothing is cached.
        DataSourceInterface objDataSrc = getDataSourceConfigInfo(aDataSrcName);
        DataSource objDataSource = null;
        objDataSource = _getDataSource(objDataSrc);
        // 保存一下
        m_dataSourceList.put(aDataSrcName, objDataSource);
        return objDataSource;
    }
    
    /**
     * Chooses the implementation by type, ignoring case. JNDI looks up a container data source.
     * SELF builds a DB2 pool when dbType is DB2 and an Oracle cache for anything else, including
     * blank. DBCP uses DBCPDataSrcForOracle. Any other type returns null.
     */
    private DataSource _getDataSource(DataSourceInterface objDataSrc)
    {
        DataSource objDataSource = null;
        /*
         * 自定义方式创建连接时，ORACLE使用OracleConnectionCacheImpl连接池，
         * DB2使用BasicDataSource。
         */
        if (objDataSrc.getType().equalsIgnoreCase("JNDI"))
        {
            objDataSource = new DataSrcForJNDI(objDataSrc);
        }
        else if (objDataSrc.getType().equalsIgnoreCase("SELF"))
        {
            String dbType = objDataSrc.getDbType();
            if ("DB2".equalsIgnoreCase(dbType))
            {
                objDataSource = new DataSrcForDB2(objDataSrc);
            }
            else
            {
                objDataSource = new DataSrcForOracle(objDataSrc);
            }
        }
        else if (objDataSrc.getType().equalsIgnoreCase("DBCP"))
        {
            objDataSource = new DBCPDataSrcForOracle(objDataSrc);
        }
        return objDataSource;
    }
    
    /**
     * Throws SQLException, like the other name lookups, when the name has no definition.
     */
    public boolean isSelf(String _aDataSource) throws SQLException
    {
        return getDataSourceConfigInfo(_aDataSource).getType().equalsIgnoreCase(
                "SELF");
    }
    
    /**
     * 返回数据源的数据库类型
     * 
     * @param pDataSourceName
     * @return 数据库类型，如果没有配置，则按oracle处理
     * @throws SQLException
     */
    public String getDataSourceDBType(String pDataSourceName)
            throws SQLException
    {
        DataSourceInterface dataSrcConfigInfo = getDataSourceConfigInfo(pDataSourceName);
        String dbType = dataSrcConfigInfo.getDbType();
        if (StringUtils.isBlank(dbType))
        {
            return "ORACLE";
        }
        else
        {
            return dbType;
        }
    }
    
    /**
     * Linear, case-insensitive search where the first match wins, so a duplicate name appended by
     * addDataSource is shadowed by the earlier one.
     */
    public DataSourceInterface getDataSourceConfigInfo(String pDataSourceName)
            throws SQLException
    {
        for (int i = 0; i < m_objDataSourceList.size(); i++)
        {
            if (((DataSourceInterface) m_objDataSourceList.get(i)).getName()
                    .equalsIgnoreCase(pDataSourceName))
            {
                return (DataSourceInterface) m_objDataSourceList.get(i);
            }
        }
        log.error("没有查找到数据源 ：" + pDataSourceName);
        throw new SQLException("没有查找到数据源 ：" + pDataSourceName);
    }
    
    /**
     * Returns the field itself, so changes made by the caller change the factory's definitions.
     */
    public List getDataSourceList()
    {
        return m_objDataSourceList;
    }
    
    /**
     * Indexes in configuration order; an index out of range throws from the list.
     */
    public DataSourceDefine getDataSource(int i)
    {
        return (DataSourceDefine) m_objDataSourceList.get(i);
    }
    
    /**
     * Removes only the first case-insensitive match. A pool already built for that name stays
     * cached, and getDataSource keeps returning it.
     */
    public void removeDataSource(String name)
    {
        for (int i = 0; i < m_objDataSourceList.size(); i++)
        {
            if (((DataSourceDefine) m_objDataSourceList.get(i)).getName()
                    .equalsIgnoreCase(name))
            {
                m_objDataSourceList.remove(i);
                break;
            }
        }
    }
    
    /**
     * Appends without checking for an existing name; the new definition starts with only its name
     * set by DataSourceDefine.
     */
    public DataSourceDefine addDataSource(String name)
    {
        DataSourceDefine result = new DataSourceDefine(name);
        m_objDataSourceList.add(result);
        return result;
    }
    
    /**
     * Reads aisystem.ini found next to this class and prints the definitions back as XML.
     */
    public static void main(String[] args) throws Exception
    {
        java.io.InputStream in = com.ai.appframe2.common.Util.getResourceAsStream(
                DataSrcFactoryImpl.class, "aisystem.ini");
        DataSrcFactoryImpl define = new DataSrcFactoryImpl(in);
        java.io.StringWriter writer = new java.io.StringWriter();
        XmlUtil.writerXml(writer, define.createElement());
        System.out.println(writer.toString());
    }
    
}
