/*
 * Plain serializable holder of one common-tree node. Each ITreeNodeValue getter returns what its
 * setter last stored, with no checks, defaults or conversion, so every field starts as null.
 */
package com.ai.appframe2.util.tree.impl;

import com.ai.appframe2.util.tree.ITreeNodeValue;

import java.io.Serializable;

/**
 * Uses default serialization with no declared serialVersionUID, so changing the fields changes the
 * computed stream id.
 */
public class TreeNodeBean implements ITreeNodeValue, Serializable {
	private String nodeId;
	private String nodeName;
	private String childNodeType;
	private String childNodeParam;
	private String webUrl;
	/**
	 * The three picture URLs are kept as given, one for each state, and are not resolved against
	 * any context path.
	 */
	private String openPicUrl;
	private String closePicUrl;
	private String leafPicUrl;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getChildNodeType() {
		return childNodeType;
	}

	public void setChildNodeType(String childNodeType) {
		this.childNodeType = childNodeType;
	}

	public String getChildNodeParam() {
		return childNodeParam;
	}

	public void setChildNodeParam(String childNodeParam) {
		this.childNodeParam = childNodeParam;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getOpenPicUrl() {
		return openPicUrl;
	}

	public void setOpenPicUrl(String openPicUrl) {
		this.openPicUrl = openPicUrl;
	}

	public String getClosePicUrl() {
		return closePicUrl;
	}

	public void setClosePicUrl(String closePicUrl) {
		this.closePicUrl = closePicUrl;
	}

	public String getLeafPicUrl() {
		return leafPicUrl;
	}

	public void setLeafPicUrl(String leafPicUrl) {
		this.leafPicUrl = leafPicUrl;
	}
}
