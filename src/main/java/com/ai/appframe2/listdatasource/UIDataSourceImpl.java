/*
 * Holds one list data source definition, loaded from an XML .ds file into a UIDataSrc object, and
 * exposes it for reading, editing, saving and running. Nearly all accessors delegate to the
 * UIDataSrc or its DataSet, and most editing methods also set the isChange flag that HasChanged
 * reports. The constructor loads by path through a ResourceLoader when not at runtime, or from the
 * class path at runtime, and save writes the object back to the recorded file. executeFunction and
 * executeService build argument arrays from the declared parameters and share one cached Method
 * and target instance, so whichever runs first fixes the target for later calls of either.
 */
package com.ai.appframe2.listdatasource;

import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ListDataSourceInterface;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.util.ResourceLoader;
import com.ai.appframe2.util.StringUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UIDataSourceImpl implements UIDataSourceInterface,ListDataSourceInterface {
	private static transient Log log = LogFactory.getLog(UIDataSourceImpl.class);

    /**
     * Parsed definition; the DataSet-based accessors require getDataSet() to be non-null.
     */
    private com.ai.appframe2.listdatasource.xml.UIDataSrc objUIDataSrc = null;
    private int Index = -1;
    /**
     * Dirty flag raised by editing methods; save leaves it unchanged, so callers reset it with
     * setChangedFalg.
     */
    private boolean isChange = false;
    /**
     * Path used by save; in runtime mode it is the file part of the class path URL.
     */
    private String m_fileName = null;
    /**
     * Resolved by the first executeFunction or executeService call and reused afterwards; changing
     * the class name, function name or parameters later does not change them.
     */
    private Object m_classInstance = null;
    private Method m_method = null;

    public UIDataSourceImpl(String aDataSrcName,boolean isRuntime) {
        if (!isRuntime) {
            // Non-runtime load: the name is resolved to an absolute path through a ResourceLoader
            // for "ds", and a null unmarshal result is replaced by an empty definition.
            ResourceLoader objLoader = new ResourceLoader("ds");
            this.m_fileName = objLoader.getAbsolutePath(aDataSrcName,false);
            objUIDataSrc = com.ai.appframe2.listdatasource.xml.UIDataSrc.unmarshal(this.m_fileName);
            if (objUIDataSrc == null) {
                objUIDataSrc = new com.ai.appframe2.listdatasource.xml.UIDataSrc();
            }
        }else {
            // Runtime load: a dotted name maps to a class path resource, e.g. "com.x.Sex" becomes
            // "com/x/Sex.ds", read through this class's class loader.
            String tmpName = aDataSrcName.replace('.','/') + ".ds";
            URL url = Util.getResource(UIDataSourceImpl.class,tmpName);
            if (url == null)
               log.error("没有找到枚举数据源:" + aDataSrcName);
            this.m_fileName = url.getFile();
            objUIDataSrc = com.ai.appframe2.listdatasource.xml.UIDataSrc.unmarshal(UIDataSourceImpl.class.getClassLoader().getResourceAsStream(tmpName));
        }
        //如果有sql，做sql中的回车处理
        if(objUIDataSrc.getDataSet()!=null){
        	String sql = objUIDataSrc.getDataSet().getSqlStringText();
        	if(sql!=null){
        		// Puts a space before every line break, e.g. "select a\nfrom t" becomes "select a
        		// \nfrom t".
        		sql = StringUtils.replace(sql, "\n", " \n");
        		objUIDataSrc.getDataSet().setSqlStringText(sql);
        	}
        }        
        if(log.isDebugEnabled())
          this.log.debug("枚举数据源:" + aDataSrcName + "(" + m_fileName + ")");
    }

    public boolean HasChanged() {
        return isChange;
    }

    public void setChangedFalg(boolean aFlag) {
        isChange = aFlag;
    }

    public int getIndex() {
        return Index;
    }

    /**
     * 获得列表名称
     */
    public String getName() {
        return objUIDataSrc.getNameText();
    }

    /**
     * 设置列表名称
     */
    public void setName(String aName) {
        isChange = true;
        objUIDataSrc.setNameText(aName);
    }

    /**
     * 获得显示风格
     */
    public String getDisplayType() {
        return objUIDataSrc.getDisType();
    }

    /**
     * 设置显示风格
     */
    public void setDisplayType(String aName) {
        isChange = true;
        objUIDataSrc.setDisType(aName);
    }

    /**
     * 获得缓冲标志
     */
    public String getCacheFlag() {
        return objUIDataSrc.getNeedCache();
    }

    /**
     * 设置缓冲标志
     */
    public void setCacheFlag(String aValue) {
        isChange = true;
        objUIDataSrc.setNeedCache(aValue);
    }

    /**
     * 获得DataSet
     */
    public com.ai.appframe2.listdatasource.xml.DataSet getDataSet() {
        return objUIDataSrc.getDataSet();
    }

    /**
     * 添加一个DataSet
     */
    public void addDataSet() {
        // Replaces any existing DataSet with a new empty one, so its SQL, attributes and options
        // no longer belong to this definition.
        objUIDataSrc.setDataSet(new com.ai.appframe2.listdatasource.xml.DataSet());
        isChange = true;
    }

    /**
     * 获得数据源类型
     */
    public String getDataSetType() {
        return objUIDataSrc.getDataSet().getSetType();
    }
    /**
     * 设置数据源类型
     */
    public void setDataSetType(String aValue) {
        isChange = true;
        objUIDataSrc.getDataSet().setSetType(aValue);
    };

    /**
     * 获得SQL语句
     */
    public String getSqlString() {
        return objUIDataSrc.getDataSet().getSqlStringText();
    }
    /**
     * 设置SQL语句
     */
    public void setSqlString(String aValue) {
        isChange = true;
        objUIDataSrc.getDataSet().setSqlStringText(aValue);
    }
    /**
     * 删除SQL语句
     */
    public void removeSqlString() {
        isChange = true;
        // Unlike setSqlString, which sets the text, this sets the SqlString element itself to
        // null.
        objUIDataSrc.getDataSet().setSqlString(null);
    }

    /**
     * 获得数据源别名
     */
    public String getDataSource() {
        return objUIDataSrc.getDataSet().getDataSourceText();
    }
    /**
     * 设置数据源别名
     */
    public void setDataSource(String aValue) {
        isChange = true;
        objUIDataSrc.getDataSet().setDataSourceText(aValue);
    }
    /**
     * 删除数据源别名
     */
    public void removeDataSource() {
        isChange = true;
        objUIDataSrc.getDataSet().setDataSource(null);
    }

    /**
     * 获得包名称
     */
    public String getPackageName() {
        return objUIDataSrc.getPackageText();
    }
    /**
     * 设置包名称
     */
    public void setPackageName(String aName) {
        isChange = true;
        objUIDataSrc.setPackageText(aName);
    }

    /**
     *获得BO实体名称
     */
    public String getBOName() {
        return objUIDataSrc.getDataSet().getBONameText();
    }
    /**
     *设置BO实体名称
     */
    public void setBOName(String aValue) {
        isChange = true;
        objUIDataSrc.getDataSet().setBONameText(aValue);
    }
    /**
     *删除BO实体名称
     */
    public void removeBOName() {
        isChange = true;
        objUIDataSrc.getDataSet().setBOName(null);
    }

    /**
     * 获得筛选条件
     */
    public String getCondition() {
        return objUIDataSrc.getDataSet().getConditonText();
    }
    /**
     * 设置筛选条件
     */
    public void setCondition(String aValue) {
        isChange = true;
        objUIDataSrc.getDataSet().setConditonText(aValue);
    }
    /**
     * 删除筛选条件
     */
    public void removeCondition() {
        isChange = true;
        objUIDataSrc.getDataSet().setConditon(null);
    }

    /**
     * 获得值属性名称
     */
    public String getValueAttr() {
        return objUIDataSrc.getDataSet().getValueAttrText();
    }
    /**
     * 设置值属性名称
     */
    public void setValueAttr(String aValue) {
        isChange = true;
        objUIDataSrc.getDataSet().setValueAttrText(aValue);
    }
    /**
     * 删除值属性名称
     */
    public void removeValueAttr() {
        isChange = true;
        objUIDataSrc.getDataSet().setValueAttr(null);
    }
    /**
     * 获得显示属性个数
     */
    public int getTextAttrLength() {
        return objUIDataSrc.getDataSet().getTextAttrCount();
    }
    /**
     * 删除某个显示属性
     */
    public void removeTextAttr(int aIndex) {
        isChange = true;
        objUIDataSrc.getDataSet().removeTextAttr(aIndex);
    }
    /**
     * 删除全部显示属性
     */
    public void removeAllTextAttr() {
        isChange = true;
        // Removes from the last index down so each removal leaves the lower, still pending indexes
        // in place; with three attributes it removes 2, then 1, then 0.
        for (int i = objUIDataSrc.getDataSet().getTextAttrCount() - 1; i >= 0; i--)
            objUIDataSrc.getDataSet().removeTextAttr(i);
    }
    /**
     * 获得某个显示属性的名称.
     */
    public String getTextAttr(int aIndex) {
        return objUIDataSrc.getDataSet().getTextAttr(aIndex).getText();
    }
    /**
     * 添加一个显示属性
     */
    public boolean addTextAttr(String aTextAttr) {
        isChange = true;
        return objUIDataSrc.getDataSet().addTextAttr(new com.ai.appframe2.listdatasource.xml.TextAttr(aTextAttr));
    }
    /**
     * 设置某个显示属性的名称
     */
    public void setTextAttr(int aIndex, String aName) {
        isChange = true;
        objUIDataSrc.getDataSet().setTextAttr(aIndex, new com.ai.appframe2.listdatasource.xml.TextAttr(aName));
    }

    /**
     * 获得分组属性
     */
    public String getGroupAttr() {
        return objUIDataSrc.getDataSet().getGroupAttrText();
    }
    /**
     * 设置分组属性
     */
    public void setGroupAttr(String aValue) {
        isChange = true;
        objUIDataSrc.getDataSet().setGroupAttrText(aValue);
    }
    /**
     * 删除分组属性
     */
    public void removeGroupAttr() {
        isChange = true;
        objUIDataSrc.getDataSet().setGroupAttr(null);
    }

    /**
     * 添加一个选项
     */
    public boolean addOptList() {
        isChange = true;
        return objUIDataSrc.getDataSet().addOptionList(new com.ai.appframe2.listdatasource.xml.OptionList());
    }
    /**
     * 删除一个选项
     */
    public void removeOptList(int aIndex) {
        isChange = true;
        objUIDataSrc.getDataSet().removeOptionList(aIndex);
    }
    /**
     * 删除全部选项
     */
    public void removeAllOptList() {
        isChange = true;
        // Same back-to-front removal as removeAllTextAttr, for the same reason.
        for (int i = objUIDataSrc.getDataSet().getOptionListCount() - 1; i >= 0; i--)
            objUIDataSrc.getDataSet().removeOptionList(i);
    }

    /**
     * 获得选项列表个数
     */
    public int getOptListLength() {
        return objUIDataSrc.getDataSet().getOptionListCount();
    }
    /**
     * 是否为静态类型
     */
    public boolean IsStatic(){
        // Case-insensitive match against DS_TYPE_STATIC, so a set type of "static" also counts.
        if(objUIDataSrc.getDataSet().getSetType().equalsIgnoreCase(this.DS_TYPE_STATIC))
            return true;
        else
            return false;
    };

    /**
     * 获得选项显示值(按Value查找)
     */
    public String getOptListText(String aValue) {
        // Returns the text of the first option whose value equals aValue exactly, or null if none
        // does.
        for (int i = 0; i < objUIDataSrc.getDataSet().getOptionListCount(); i++)
            if (objUIDataSrc.getDataSet().getOptionList(i).getValue().equals(aValue))
                return objUIDataSrc.getDataSet().getOptionList(i).getText();
        return null;
    }

    /**
     * 获得选项显示值(按Index查找)
     */
    public String getOptListText(int aIndex) {
        return objUIDataSrc.getDataSet().getOptionList(aIndex).getText();
    }
    /**
     * 设置选项显示值
     */
    public void setOptListText(int aIndex, String aText) {
        isChange = true;
        objUIDataSrc.getDataSet().getOptionList(aIndex).setText(aText);
    }
    /**
     * 获得选项值
     */
    public String getOptListValue(int aIndex) {
        return objUIDataSrc.getDataSet().getOptionList(aIndex).getValue();
    }
    /**
     * 设置选项值
     */
    public void setOptListValue(int aIndex, String aValue) {
        isChange = true;
        objUIDataSrc.getDataSet().getOptionList(aIndex).setValue(aValue);
    }
    /**
     * 获得选项组
     */
    public String getOptListGroup(int aIndex) {
        return objUIDataSrc.getDataSet().getOptionList(aIndex).getGroup();
    }
    /**
     * 设置选项组
     */
    public void setOptListGroup(int aIndex, String aGroup) {
        isChange = true;
        objUIDataSrc.getDataSet().getOptionList(aIndex).setGroup(aGroup);
    }
    /**
     * 获得动态数据源参数个数
     */
    public int getParaCount() {
        return objUIDataSrc.getParameterCount();
    }
    /**
     * 添加一个动态数据源参数
     */
    public boolean addPara() {
        isChange = true;
        return objUIDataSrc.addParameter(new com.ai.appframe2.listdatasource.xml.Parameter());
    }
    /**
     * 删除一个动态数据源参数
     */
    public void removePara(int aIndex) {
        isChange = true;
        objUIDataSrc.removeParameter(aIndex);
    }
    /**
     * 删除全部动态数据源参数
     */
    public void removeAllPara() {
        isChange = true;
        // Back-to-front removal keeps the pending indexes valid.
        for (int i = objUIDataSrc.getParameterCount() - 1; i >= 0; i--)
            objUIDataSrc.removeParameter(i);
    }

    /**
     * 获得动态数据源参数名
     */
    public String getParaName(int aIndex) {
        return objUIDataSrc.getParameter(aIndex).getName();
    }
    /**
     * 设置动态数据源参数名
     */
    public void setParaName(int aIndex, String aValue) {
        isChange = true;
        objUIDataSrc.getParameter(aIndex).setName(aValue);
    }
    /**
     * 获得动态数据源参数类型
     */
    public String getParaDataType(int aIndex) {
        return objUIDataSrc.getParameter(aIndex).getDataType();
    }
    /**
     * 设置动态数据源参数类型
     */
    public void setParaDataType(int aIndex, String aValue) {
        isChange = true;
        objUIDataSrc.getParameter(aIndex).setDataType(aValue);
    }
    /**
     * 获得动态数据源参数备注
     */
    public String getParaRemark(int aIndex) {
        return objUIDataSrc.getParameter(aIndex).getRemark();
    }
    /**
     * 设置动态数据源参数备注
     */
    public void setParaRemark(int aIndex, String aValue) {
        isChange = true;
        objUIDataSrc.getParameter(aIndex).setRemark(aValue);
    }

    /**
     * 获得类名
     */
     public String getClassName(){
         return objUIDataSrc.getDataSet().getClassNameText();
     };
    /**
     * 设置类名
     */
     public void setClassName(String className){
         objUIDataSrc.getDataSet().setClassNameText(className);
     };

   /**
     * 获得函数名
     */
     public String getFunctionName(){
         return objUIDataSrc.getDataSet().getFunctionNameText();
     };
    /**
     * 设置函数名
     */
     public void setFunctionName(String functionName){
         objUIDataSrc.getDataSet().setFunctionNameText(functionName);
     };

     /**
      * Clears both names in the data set; the cached m_method and m_classInstance stay as they
      * are.
      */
     public void removeClassFunctionName(){
         objUIDataSrc.getDataSet().setFunctionName(null);
         objUIDataSrc.getDataSet().setClassName(null);
     };

     /**
      * 执行函数
      */
      public Object executeFunction(HashMap parameters) throws Exception{
          try {
            // Parameter order in the definition is the signature order: two parameters named code
            // and id look up a two-argument method whose types come from DataType.getJavaClass,
            // and pass parameters.get("code") and parameters.get("id") after DataType.transfer
            // converts them.
            int paraCount = getParaCount();
            Class[] paraClasses = new Class[paraCount];
            Object[] paraValues = new Object[paraCount];

            for(int i=0;i<paraCount;i++){
                paraClasses[i] = DataType.getJavaClass(getParaDataType(i));
                paraValues[i] = DataType.transfer(parameters.get(getParaName(i)),getParaDataType(i));
            }

            // Resolved once: the class is loaded by name, the public method is found by exact
            // parameter types, and a new instance is made through its no-argument constructor.
            if(m_method == null) {
                String className = this.getClassName();
                String functionName = getFunctionName();

                if(className == null || className.trim().equalsIgnoreCase(""))
                    throw new Exception("下拉数据源" + this.getName() + "的数据生成类类名为空!");
                if(functionName == null || functionName.trim().equalsIgnoreCase(""))
                    throw new Exception("下拉数据源" + this.getName() + "的数据生成函数名为空!");
                Class tmpClass = Class.forName(className);
                m_method = tmpClass.getMethod(functionName,paraClasses);
                this.m_classInstance = tmpClass.newInstance();
            }

            return m_method.invoke(m_classInstance,paraValues);
          }
          catch (Exception ex) {
            // Logs the target, prints the trace and rethrows the same exception; an exception
            // thrown inside the called method arrives wrapped in InvocationTargetException.
            log.error("调用函数：" + getClassName() + "." + getFunctionName() + "失败");
            ex.printStackTrace();
            throw ex;
          }
      }

     /**
      * 执行服务的普通方法
      */
      public Object executeService(HashMap parameters) throws Exception{
          try {
            int paraCount = getParaCount();
            Class[] paraClasses = new Class[paraCount];
            Object[] paraValues = new Object[paraCount];

            for(int i=0;i<paraCount;i++){
            	// A parameter whose declared type ends with "UserInfoInterface" is not read from
            	// the map; the current session user is passed instead, typed as UserInfoInterface
            	// for the method lookup.
            	if(this.getParaDataType(i).endsWith("UserInfoInterface")){
            		paraClasses[i] = UserInfoInterface.class;
            		paraValues[i] = SessionManager.getUser();
            	}else{
	                paraClasses[i] = DataType.getJavaClass(getParaDataType(i));
	                paraValues[i] = DataType.transfer(parameters.get(getParaName(i)),getParaDataType(i));
            	}
            }

            if(m_method == null) {
                String className = this.getClassName();
                String functionName = getFunctionName();

                if(className == null || className.trim().equalsIgnoreCase(""))
                    throw new Exception("下拉数据源" + this.getName() + "的数据生成类类名为空!");
                if(functionName == null || functionName.trim().equalsIgnoreCase(""))
                    throw new Exception("下拉数据源" + this.getName() + "的数据生成函数名为空!");
                // The target comes from ServiceFactory instead of a constructor, and the method is
                // looked up on the runtime class of the object it returns.
                m_classInstance = com.ai.appframe2.service.ServiceFactory.getService(className);
                Class tmpClass = m_classInstance.getClass();
                m_method = tmpClass.getMethod(functionName,paraClasses);
            }

            return m_method.invoke(m_classInstance,paraValues);
          }
          catch (Exception ex) {
            log.error("调用服务：" + getClassName() + "." + getFunctionName() + "失败");
            ex.printStackTrace();
            throw ex;
          }
      }

    /**
     * 保存到磁盘
     */
    public boolean save() {
        File DataSrcFile = new File(this.m_fileName);
        if (DataSrcFile != null) {
            try {
                // The encoding is set before every write, so the file is written as GB2312.
                objUIDataSrc._setEncoding("GB2312");
                objUIDataSrc.marshal(DataSrcFile);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // A write failure prints the trace and returns false; otherwise save returns true.
                return false;
            }

        }
        return true;
    }

    /**
     * 不支持删除，始终返回false
     */
    public boolean remove() {
        return false;
    }

    public String toString() {
        // Gives the same name as getName.
        return objUIDataSrc.getNameText();
    }

};
