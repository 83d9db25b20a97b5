/*
 * Holds one data source's settings, filled either from the child texts of an XML element or
 * through setters, and written back out by createElement under the same child names. The loaders
 * in this package create one per configured element, then overwrite the URL, user name, password
 * and any zero limits from database rows. toString renders the createElement result as formatted
 * XML, so it shows every non-null field, password included.
 */
package com.ai.appframe2.transaction.dbdatasource;

import com.ai.appframe2.util.XmlUtil;

import org.dom4j.Element;

/**
 * 数据库连接池定义
 */
public class DataSourceDefine implements DataSourceInterface
{
	 //数据源名称
    private String name;
    // 获取连接工厂
    private String factory;
    //JNDI URL
    private String jndiURL;
    // 连接URL
    private  String srcURL;
    // jndi名
    private String jndiName;
    // 类型
    private String type;    
    //最小连接数
    private int minLimit;
    //最大连接数
    private int maxLimit;
    //数据库用户名
    private String userName;
    //数据库密码
    private String password;
    //数据源类型
    private String dbType;
    //DBCP 的属性
    private String propString;
    /**
     * 构造函数:仅对连接池Name赋值
     * @param name String
     */
    public DataSourceDefine(String name)
    {
    	// Only the name is set, and every other field stays null or 0 until a setter runs.
    	this.name = name;
    }

    /**
     * Each field takes the text of the child element with the same name. A missing child leaves
     * the field null or the limit at 0, an empty limit text also leaves 0, and non-numeric text
     * such as "5 " throws NumberFormatException.
     */
    public DataSourceDefine(Element e)
    {
		this.name = e.elementText("name");
		this.type = e.elementText("type");
		this.dbType = e.elementText("dbType");
    	this.srcURL = e.elementText("srcUrl");
    	String tmpStr =e.elementText("minLimit");    		
    	if (tmpStr!=null && tmpStr.length()>0) {
    		this.minLimit = Integer.parseInt(tmpStr);
    	}
    	tmpStr =e.elementText("maxLimit");    		
    	if (tmpStr!=null && tmpStr.length()>0) {
    		this.maxLimit = Integer.parseInt(tmpStr);
    	}
    	this.userName = e.elementText("userName");
    	this.password = e.elementText("password");
    	this.factory =e.elementText("factory");
    	this.jndiName = e.elementText("jndiName");
    	this.jndiURL = e.elementText("jndiUrl");
    	this.propString = e.elementText("propString");
    }
    
    /**
     * Null fields and limits of 0 or less are left out, so rebuilding a definition from this
     * element gives 0 for such limits; e.g. a maxLimit of -1 comes back as 0.
     */
    public Element createElement(){
    	Element e = XmlUtil.createElement("DataSrc","");
    	if (this.name!=null) e.addElement("name","").setText(this.name);
    	if (this.type!=null) e.addElement("type","").setText(this.type);
    	if (this.dbType!=null) e.addElement("dbType","").setText(this.dbType);
    	if (this.srcURL!=null) e.addElement("srcUrl","").setText(this.srcURL);
    	if (this.minLimit>0) e.addElement("minLimit","").setText(Integer.toString(this.minLimit));;
    	if (this.maxLimit>0) e.addElement("maxLimit","").setText(Integer.toString(this.maxLimit));;
    	if (this.userName!=null) e.addElement("userName","").setText(this.userName);
    	if (this.password!=null) e.addElement("password","").setText(this.password);
    	if (this.factory!=null) e.addElement("factory","").setText(this.factory);
    	if (this.jndiName!=null) e.addElement("jndiName","").setText(this.jndiName);
    	if (this.jndiURL!=null) e.addElement("jndiUrl","").setText(this.jndiURL);
    	if (this.propString!=null) e.addElement("propString","").setText(this.propString);
    	return e;
    }
    
    public String getFactory()
    {
        return factory;
    }
    public int getMaxLimit()
    {
        return maxLimit;
    }
    public int getMinLimit()
    {
        // 0 stands for unset, and the account-table loaders replace it with DEFAULT_CONN_MIN.
        return minLimit;
    }
    public String getName()
    {
        return name;
    }
    public String getPassword()
    {
        // The password may carry the {o} prefix from DBDataSource4HNImpl.transPassword, which
        // DBCPDataSrcForOracle strips. Without that prefix it goes through Encrypt.DoDecrypt
        // there.
        return password;
    }
    public String getSrcURL()
    {
        return srcURL;
    }
    public String getType()
    {
        return type;
    }
    public String getUserName()
    {
        return userName;
    }
    /**
     * @param userName
     */
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
	/**
	 * @param type
	 */
	public void setType(String type)
	{
		this.type = type;
	}
	/**
	 * @param srcURL
	 */
	public void setSrcURL(String srcURL)
	{
		this.srcURL = srcURL;
	}
	/**
	 * @param password
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}
	/**
	 * @param name
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	/**
	 * @param minLimit
	 */
	public void setMinLimit(int minLimit)
	{
		this.minLimit = minLimit;
	}
	/**
	 * @param maxLimit
	 */
	public void setMaxLimit(int maxLimit)
	{
		this.maxLimit = maxLimit;
	}
	/**
	 * @param factory
	 */
	public void setFactory(String factory) {
		this.factory = factory;
	}
    public String getDbType()
    {
        return dbType;
    }
    /**
     * @param dbType
     */
    public void setDbType(String dbType)
    {
        this.dbType = dbType;
    }
	/**
	 * @return Returns the jndiURL.
	 */
	public String getJndiURL()
	{
		return jndiURL;
	}
	/**
	 * @param jndiURL The jndiURL to set.
	 */
	public void setJndiURL(String jndiURL)
	{
		this.jndiURL = jndiURL;
	}

	public String toString(){
		
		return XmlUtil.formatElement(this.createElement());
		
	}
	public String getJndiName() {
		return jndiName;
	}
	public void setJndiName(String aJndiName) {
		jndiName = aJndiName;
	}
	/**
	 * @return the propString
	 */
	public String getPropString() {
		// The value is a set of ';'-separated name=value pairs, which DBCPDataSrcForOracle adds
		// last to the pool properties.
		return propString;
	}
	/**
	 * @param propString the propString to set
	 */
	public void setPropString(String propString) {
		this.propString = propString;
	}
}
