package com.ai.appframe2.monitor;

import java.io.Serializable;

/**
 * One monitored call (a service method, a transaction step or a SQL statement): its statement,
 * the call it runs inside (by default the thread's current call), and the server it runs on. A new
 * call takes the next number of the thread's call sequence (CallManager), so it follows its
 * parent's id.
 */
public class CallInfo implements Serializable {
	private long callid;
	private String statement;
	private CallInfo parent;
	private String serverIP;
	private String partitionId;
	private String monitorDataType;

	public CallInfo() {
		int seq = CallManager.getCallSeq() + 1;
		CallManager.setCallSeq(seq);
		callid = seq;
		parent = CallManager.peekCall();
		serverIP = CallManager.getLocalHostIP();
		partitionId = CallManager.getPartionId();
	}

	public CallInfo(String statement, CallInfo parent) {
		this();
		this.statement = statement;
		this.parent = parent;
	}

	public long getCallid() {
		return callid;
	}

	public void setCallid(long callid) {
		this.callid = callid;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}

	public CallInfo getParent() {
		return parent;
	}

	public String getServerIP() {
		return serverIP;
	}

	public String getPartitionId() {
		return partitionId;
	}

	/**
	 * The kind of call (MonitorDataRawStruct.TYPE_*), the PROCESS_TYPE of a monitor record.
	 */
	public String getMonitorDataType() {
		return monitorDataType;
	}

	public void setMonitorDataType(String monitorDataType) {
		this.monitorDataType = monitorDataType;
	}
}
