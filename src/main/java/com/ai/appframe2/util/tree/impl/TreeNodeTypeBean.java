/*
 * Plain serializable holder of one common-tree node type. Each getter returns what its setter last
 * stored, unchecked, and every field starts as null.
 */
package com.ai.appframe2.util.tree.impl;

import com.ai.appframe2.util.tree.ITreeNodeTypeValue;

import java.io.Serializable;

public class TreeNodeTypeBean implements ITreeNodeTypeValue, Serializable {
	private String nodeTypeId;
	private String nodeType;
	/**
	 * The service id and method name are stored as plain text; nothing here checks that they name
	 * a real service or method.
	 */
	private String serviceId;
	private String methodName;

	public String getNodeTypeId() {
		return nodeTypeId;
	}

	public void setNodeTypeId(String nodeTypeId) {
		this.nodeTypeId = nodeTypeId;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
}
