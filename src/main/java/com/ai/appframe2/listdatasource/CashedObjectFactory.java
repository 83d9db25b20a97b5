/*
 * Wraps list data held as an object array, a List or a CachedRowSet behind the CashedObject
 * interface, so callers can read an id and a text for each row by index. getInstance picks the
 * wrapper from the runtime type of its input: null, arrays and Lists become CashArray, row sets
 * become SelfCashRowSet, and any other type raises an exception. CashArray decides once, in its
 * constructor, how to read its elements, and getId, getText and getTextById all follow that
 * choice.
 */
package com.ai.appframe2.listdatasource;

import com.ai.appframe2.common.DataContainerInterface;

import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

import sun.jdbc.rowset.CachedRowSet;

public class CashedObjectFactory {
    /**
     * 根据数据对象，获取cashObject
     * @param obj Object 数据对象。目前只支持(Object[],List,CachedRowSet)
     * @param idName String  如果obj是Object[]或List，用此属性获取id属性名称
     * @param textName String 如果obj是Object[]或List，用此属性获取name属性名称
     * @return CashedObject
     * @throws Exception
     */
    public static CashedObject getInstance(Object obj,String idName,String textName) throws Exception {
        // A null input is treated as an empty list rather than an error, so count returns 0.
        if (obj == null) {
            return new CashArray(null,idName,textName);
        }
        if (obj.getClass().isArray()) {
            // The cast needs an array of references; a primitive array such as int[] passes
            // isArray but fails here with ClassCastException.
            Object[] list = (Object[]) obj;
            return new CashArray(list,idName,textName);
        }
        else if (obj instanceof List) {
            // The List is copied into a new array, so later changes to the List are not seen by
            // the wrapper.
            Object[] list = ( (List) obj).toArray();
            return new CashArray(list,idName,textName);
        }
        else if (obj instanceof CachedRowSet) {
            return new SelfCashRowSet( (CachedRowSet) obj,idName,textName);
        }
        else {
            throw new Exception("不支持数据类型" + obj.getClass().toString());
        }
    }
    /**
     * 封装对象数组
     */
    public static class CashArray implements CashedObject{
    	Object[] m_value;
    	String m_idName;
    	String m_textName;
    	/**
    	 * Reading mode set from the first element only: TYPE_ARRAY reads positions 0 and 1,
    	 * TYPE_DC reads named values from the container, and TYPE_OTHER uses toString or bean
    	 * properties.
    	 */
    	int type = 10;
    	static int TYPE_ARRAY = 1;
    	static int TYPE_DC = 2;
    	static int TYPE_OTHER = 10;
    	public CashArray(Object[] value,String idName,String textName) {
    		if(value == null)
    			this.m_value = new Object[0];
        	else 
        		this.m_value = value;
        	this.m_idName = idName;
        	this.m_textName = textName;        	
        	// An empty array keeps TYPE_OTHER; otherwise every element is read the way the first
        	// one dictates, e.g. a first element Object[]{"1","Yes"} gives id "1" and text "Yes"
        	// at index 0.
        	if (m_value.length > 0) {
        		if(m_value[0].getClass().isArray())
        			type = TYPE_ARRAY;
        		else if(m_value[0] instanceof DataContainerInterface)
        			type = TYPE_DC;
        	}        	
    	}
    	public int count() {
    		return this.m_value.length;
    	}
    	public Object getId(int index) throws Exception{
    		Object result = null;
    	    if (type == TYPE_ARRAY)
        	      result = ( (Object[]) m_value[index])[0];
        	 else if(type == TYPE_DC)
        		result = ((DataContainerInterface)m_value[index]).get(m_idName);
      	    else if(m_value[index].getClass().isPrimitive() || m_value[index] instanceof String || m_value[index] instanceof Number) 		
    		   result = m_value[index].toString();
        	else {
        		// m_idName is used as a bean property path by PropertyUtils, e.g. "dept.code"
        		// reads getDept().getCode().
        		result = PropertyUtils.getNestedProperty(m_value[index], m_idName);        		
        	}
    	    return result;
    	}
    	public Object getText(int index) throws Exception{
    		Object result = null;
    		if (type == TYPE_ARRAY)
    	      result = ( (Object[]) m_value[index])[1];
    	    else if(type == TYPE_DC)
    	    	result = ((DataContainerInterface)m_value[index]).get(m_textName);
    	    else if(m_value[index].getClass().isPrimitive() || m_value[index] instanceof String || m_value[index] instanceof Number) 
    	      result = m_value[index].toString();
    	    else {
    	    	result =  PropertyUtils.getNestedProperty(m_value[index], m_textName);    	    	
    	    }
			return result;    		
    	}
    	/**
    	 * Linear scan on string forms, so an Integer 5 matches an element whose id is "5"; the
    	 * first match wins, and null comes back when none matches or id is null.
    	 */
    	public Object getTextById(Object id) throws Exception{
    		if(id == null)
    			return null;
    		for(int i=0;i<this.m_value.length;i++) {
    			if(this.getId(i).toString().equals(id.toString()))
    				return this.getText(i);
    		}
    		return null;
    	}
    	
    	/**
    	 * Returns the internal array itself, so changes made through it show in this wrapper.
    	 */
    	public Object getOriObject() {
    		return this.m_value;
    	}
    }
    /**
     * 封装CachedRowSet对象
     */
    public static class SelfCashRowSet implements CashedObject {
    	CachedRowSet m_value;
    	String m_idName;
    	String m_textName;
    	public SelfCashRowSet(CachedRowSet value,String idName,String textName) {
    		this.m_value = value;
    		this.m_idName = idName;
    		this.m_textName = textName;
    	}
    	public int count() throws Exception{
    		throw new Exception("没有实现SelfCashRowSet.count");
    	}
    	public Object getId(int index) throws Exception{
    		throw new Exception("没有实现SelfCashRowSet.getId");
    	}
    	public Object getText(int index) throws Exception{
    		throw new Exception("没有实现SelfCashRowSet.getValue");
    	}
    	public Object getTextById(Object id) throws Exception {
    		throw new Exception("没有实现SelfCashRowSet.getValueById");
    	}    	
    	public Object getOriObject() {
    		return this.m_value;
    	}
    	
    }

}
