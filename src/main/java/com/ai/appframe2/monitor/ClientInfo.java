package com.ai.appframe2.monitor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Who a thread works for: the client's address and operator, the business keys of the request
 * (attrList), and the caller's call when the work arrived through an EJB call. It travels with
 * EJB calls (CallManager.get/setClientInfoForEJBCall).
 */
public class ClientInfo implements Serializable {
	private String clientIP;
	private String callPK;
	private long startTime;
	private String opId;
	private String orgId;
	private String uiid;
	private String channelId;
	private Map attrList = new HashMap();
	private String parent;
	private long parentid;

	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public String getCallPK() {
		return callPK;
	}

	public void setCallPK(String callPK) {
		this.callPK = callPK;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getUiid() {
		return uiid;
	}

	public void setUiid(String uiid) {
		this.uiid = uiid;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * Business keys of the request (key to value), matched by the Bizinfo rule.
	 */
	public Map getAttrList() {
		return attrList;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public long getParentid() {
		return parentid;
	}

	public void setParentid(long parentid) {
		this.parentid = parentid;
	}
}
