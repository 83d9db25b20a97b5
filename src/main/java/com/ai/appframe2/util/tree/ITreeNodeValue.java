package com.ai.appframe2.util.tree;

/**
 * A node of the common tree.
 */
public interface ITreeNodeValue {
	public String getNodeId();

	public void setNodeId(String nodeId);

	public String getNodeName();

	public void setNodeName(String nodeName);

	/** The node type its children are of. */
	public String getChildNodeType();

	public void setChildNodeType(String childNodeType);

	/** Parameters for its children, as k=v&amp;k=v. */
	public String getChildNodeParam();

	public void setChildNodeParam(String childNodeParam);

	public String getWebUrl();

	public void setWebUrl(String webUrl);

	public String getOpenPicUrl();

	public void setOpenPicUrl(String openPicUrl);

	public String getClosePicUrl();

	public void setClosePicUrl(String closePicUrl);

	public String getLeafPicUrl();

	public void setLeafPicUrl(String leafPicUrl);
}
