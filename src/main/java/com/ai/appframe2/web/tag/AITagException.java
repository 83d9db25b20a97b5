package com.ai.appframe2.web.tag;

import com.ai.appframe2.web.CustomProperty;

import java.io.Writer;

/**
 * <p>AI自定义异常</p>
 */

public class AITagException extends Exception {
	
	public final static String FLAG="FLAG";              //预留字,用于标示exception的标志的
	public final static String FLAG_SUCCESS="SUCCESS";                //标示exception的标志的-成功
	public final static String FLAG_ERROR_SYSTEM="ERROR_SYSTEM";      //标示exception的标志的-系统错误
	public final static String FLAG_ERROR_USER="ERROR_USER";          //标示exception的标志的-用户定义错误
	
	private CustomProperty cp= CustomProperty.getInstance();
	
	/**
	 * 设置错误信息
	 * @param key 关键字
	 * @param pValue 错误信息
	 * 
	 */
	public void setCustomData(String key ,String pValue) 
	{
		// The comparison ignores case, so "flag" is rejected too. FLAG is kept for toXmlString. A
		// null key throws NullPointerException.
		if(key.equalsIgnoreCase(FLAG))
			throw new RuntimeException("FLAG为AiTagExcepition的保留字,无法设置."+"请重新指定关键字");
		else
			cp.set(key,pValue);
	}
	
	/**
	 * 读取错误信息
	 * @param key 关键字
	 * @return 错误信息
	 */
	public String getCustomData(String key) {
		return (String) cp.get(key);
	}
	
	
	/**
	 *  编写数据
	 * @param writer 可写数据流
	 * @param type 使用本数据的组件的编码,global为通用编码
	 * @param pComponetId 数据装入组件ID
	 * @throws Exception 
	 */
	public void writerCustomData(Writer writer,String type,String pComponetId) throws Exception
	{
		// For example, type "global" and id "grid1" give <xml id='global_CUSTOM_ERROR_grid1'>.
		writer.write("<xml id='" +
			type + "_CUSTOM_ERROR_" +pComponetId + "'>");
		
		writer.write(cp.toXmlString());
		
		writer.write("</xml>");
	}
    
    public String toXmlString(){
        // Always marks the data as a user error before serialising. writerCustomData does not set
        // FLAG.
        this.cp.set(FLAG,FLAG_ERROR_USER);
        return this.cp.toXmlString();
    }	
}
