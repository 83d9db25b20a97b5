/*
 * Declares the contract for a list data source definition: its name, package, display and cache
 * settings, a data set described by SQL, a BO name, a class function or a service, the value, text
 * and group attributes, static option entries and typed parameters. Callers edit through the
 * setters, check HasChanged and persist with save, while executeFunction and executeService run
 * the configured code with a map of parameter values keyed by parameter name.
 */
package com.ai.appframe2.listdatasource;

import com.ai.appframe2.listdatasource.xml.DataSet;

import java.util.HashMap;

public interface UIDataSourceInterface {
    /**
     * Set type values stored in the data set; UIDataSourceImpl.IsStatic compares getDataSetType
     * with DS_TYPE_STATIC, ignoring case.
     */
    public final static String DS_TYPE_STATIC = "STATIC";
    public final static String DS_TYPE_SQL = "SQLDATA";
    public final static String DS_TYPE_BO = "BODATA";
    public final static String DS_TYPE_FUNCTION = "FUNCTION";
    public final static String DS_TYPE_SERVICE = "SERVICE";

    /**
     * Dirty flag of the definition; UIDataSourceImpl does not reset it in save, so callers clear
     * it through setChangedFalg.
     */
    public boolean HasChanged();
    public void setChangedFalg(boolean aFlag);
    public int getIndex();

    public String getPackageName();
    public void setPackageName(String aName);

    public String getName();
    public void setName(String aName);

    public String getDisplayType();
    public void setDisplayType(String aName);

    public String getCacheFlag();
    public void setCacheFlag(String aValue);

    /**
     * The DataSet-based methods below need a data set to exist, either loaded from the file or
     * created by addDataSet.
     */
    public DataSet  getDataSet();
    public void addDataSet();
    public String getDataSetType();
    public void setDataSetType(String aValue);

    public String getSqlString();
    public void setSqlString(String aValue);
    public void removeSqlString();

    public String getDataSource();
    public void setDataSource(String aValue);
    public void removeDataSource();

    public String getBOName();
    public void setBOName(String aValue);
    public void removeBOName();

    public void removeTextAttr(int aIndex);
    public void removeAllTextAttr();

    public String getCondition();
    public void setCondition(String aValue);
    public void removeCondition();

    public String getValueAttr();
    public void setValueAttr(String aValue);
    public void removeValueAttr();

    public int getTextAttrLength();
    public String getTextAttr(int aIndex);
    public boolean addTextAttr(String aTextAttr);
    public void setTextAttr(int aIndex,String aName);

    public String getGroupAttr();
    public void setGroupAttr(String aValue);
    public void removeGroupAttr();

    public boolean addOptList();
    public void removeOptList(int aIndex);
    public void removeAllOptList();
    public int getOptListLength();
    public boolean IsStatic();
    public String getOptListText(String aValue);
    public String getOptListText(int aIndex);
    public void setOptListText(int aIndex,String aText);
    public String getOptListValue(int aIndex);
    public void setOptListValue(int aIndex,String aValue);
    public String getOptListGroup(int aIndex);
    public void setOptListGroup(int aIndex,String aGroup);

    /**
     * Parameters are indexed in declaration order, which is also the argument order the execute
     * methods use when looking up and calling the target.
     */
    public int getParaCount();
    public boolean addPara();
    public void removePara(int aIndex);
    public void removeAllPara();
    public String getParaName(int aIndex);
    public void setParaName(int aIndex,String aValue);
    public String getParaDataType(int aIndex);
    public void setParaDataType(int aIndex,String aValue);
    public String getParaRemark(int aIndex);
    public void setParaRemark(int aIndex,String aValue);

    /**
     * In UIDataSourceImpl, save returns false when writing fails, and remove always returns false.
     */
    public boolean save();
    public boolean remove();

    public String getClassName();
    public void setClassName(String className);

    public String getFunctionName();
    public void setFunctionName(String functionName);

    public void removeClassFunctionName();

    //执行定义的方法
    public Object executeFunction(HashMap parameters) throws Exception;

    public String toString();
    
    //执行定义的服务
    public Object executeService(HashMap parameters) throws Exception;

};
