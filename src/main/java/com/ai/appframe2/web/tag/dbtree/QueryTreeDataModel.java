/*
 * A tree data model that hands the fetching of child rows to a pluggable QueryTreeDataInterface
 * class and turns each returned row into an AIDBTreeNode child. setDataClassName must be called
 * before init. init reads the shared parameter map from the request under "QUERY_TREE_PARAMAP" and
 * instantiates the data class, and getChildren then passes the parent node and that map to it. The
 * three field names choose which column supplies each child's value, label and user object.
 */
package com.ai.appframe2.web.tag.dbtree;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.WebClassLoader;

import java.sql.ResultSet;
import java.util.HashMap;

import javax.servlet.ServletRequest;

public class QueryTreeDataModel implements DBTreeNewDataModelInterface{
    //根节点
    AIDBTreeNode rootNode = null;

    /**
     * init replaces this map with the request's map, which may be null.
     */
    HashMap paraMap = new HashMap();

    java.lang.Class dataClass = null;
    String valField = null;
    String textField = null;
    String userObjField = null;

    QueryTreeDataInterface treeData = null;
    String dataClassName = null;

	public QueryTreeDataModel() {
		super();
	}

	public AIDBTreeNodeInterface getRootNode() {
		return rootNode;
	}

	public void setRootNodeInfo(String pRootVal, String pRootText, String pRootUserObj) throws Exception {
        // Updating the existing root in place means a node already returned by getRootNode sees
        // the new values.
        if (rootNode == null)
        	rootNode = new AIDBTreeNode(pRootVal,pRootText,pRootUserObj);
        else
        {
        	rootNode.setValue(pRootVal);
        	rootNode.setLabel(pRootText);
        	rootNode.setUserObj(pRootUserObj);
        }
	}

	 public void init (ServletRequest req) throws Exception
	 {
	 	// If the request object under this key is not a HashMap, the cast fails here, outside the
	 	// wrapping try below.
	 	paraMap = (HashMap)HttpUtil.getObject(req, "QUERY_TREE_PARAMAP");
	 	//实例化获取数据的类
	 	try{
	    java.lang.Class tmpClass = WebClassLoader.loadClass(dataClassName);
	 	
	    // The class needs an accessible no-argument constructor and must implement
	    // QueryTreeDataInterface; any failure is rethrown with a message naming the class.
	    treeData = (QueryTreeDataInterface)tmpClass.newInstance();
	 	}
	 	catch(Exception ex)
	 	{
	 		throw new Exception("实例化数据类名"+dataClassName+"时出错,请检测该类是否存在，并implements 接口QueryTreeDataInterface",ex);
	 	}
	 }
	 
	/**
	 * Children are appended to the given parent, so calling this twice for the same parent adds
	 * the rows twice.
	 */
	public void getChildren(AIDBTreeNodeInterface pParentNode, int pGetdeep) throws Exception {
		Object reObj=null;
		reObj = treeData.getTreeData(pParentNode, paraMap);
		String val = null;
		String text = null;
		String userObj = null;
        // A null result adds no children. A result that is neither DataContainerInterface[] nor
        // ResultSet raises an exception.
        if (reObj != null)
        {
        	//如果是DataContainerInterface[]
        	if (reObj instanceof DataContainerInterface[])
        	{
        		DataContainerInterface[] dcs = (DataContainerInterface[])(DataContainerInterface[])reObj;
        		for (int i=0;i<dcs.length;i++)
        		{
        			// A field name left null leaves that attribute null on every child.
        			if (this.valField != null)
        			   val = dcs[i].getAsString(valField);
        			if (this.textField != null)
        				text = dcs[i].getAsString(textField);
        			if (this.userObjField != null)
        				userObj = dcs[i].getAsString(userObjField);

        			AIDBTreeNode node = new AIDBTreeNode(val,text,userObj);
        			((AIDBTreeNode)pParentNode).addChild(node);
        			// Reset so that each row starts with null attributes.
        			val = null;
        			text = null;
        			userObj = null;
        		}
        	}
        	else if (reObj instanceof ResultSet)
        	{
        		java.sql.ResultSet rs =(java.sql.ResultSet)reObj;
        		// The result set is read forward to its end, one child per row, in the order the
        		// query returned them.
        		while (rs != null && rs.next())
        		{
        			if (this.valField != null)
 					   val = rs.getString(valField);
        			if (this.textField != null)
        				text = rs.getString(textField);
        			if (this.userObjField != null)
        				userObj = rs.getString(userObjField);
        			
					AIDBTreeNode node = new AIDBTreeNode(val,text,userObj);
					((AIDBTreeNode)pParentNode).addChild(node);
					val = null;
					text = null;
					userObj = null;
        		}
        	}
        	else throw new Exception("返回值应为DataContainerInterface[]实例或者ResultSet的实例");
        }
		
	}

	/**
	 * @return Returns the treeData.
	 */
	public QueryTreeDataInterface getTreeData() {
		return treeData;
	}
	/**
	 * @param treeData The treeData to set.
	 */
	public void setTreeData(QueryTreeDataInterface treeData) {
		// init overwrites any data object set here with a new instance of dataClassName.
		this.treeData = treeData;
	}
	/**
	 * @return Returns the textField.
	 */
	public String getTextField() {
		return textField;
	}
	/**
	 * @param textField The textField to set.
	 */
	public void setTextField(String textField) {
		this.textField = textField;
	}
	/**
	 * @return Returns the userObjField.
	 */
	public String getUserObjField() {
		return userObjField;
	}
	/**
	 * @param userObjField The userObjField to set.
	 */
	public void setUserObjField(String userObjField) {
		this.userObjField = userObjField;
	}
	/**
	 * @return Returns the valField.
	 */
	public String getValField() {
		return valField;
	}
	/**
	 * @param valField The valField to set.
	 */
	public void setValField(String valField) {
		this.valField = valField;
	}

	/**
	 * @param dataClassName The dataClassName to set.
	 */
	public void setDataClassName(String dataClassName) {
		// Must be set before init, which loads the class by this name.
		this.dataClassName = dataClassName;
	}
}
