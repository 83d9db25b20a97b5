package com.ai.appframe2.util.tree;

/**
 * A node type of the common tree: static nodes, or nodes a service method returns.
 */
public interface ITreeNodeTypeValue {
	public String getNodeTypeId();

	public void setNodeTypeId(String nodeTypeId);

	public String getNodeType();

	public void setNodeType(String nodeType);

	public String getServiceId();

	public void setServiceId(String serviceId);

	public String getMethodName();

	public void setMethodName(String methodName);
}
