package com.ai.appframe2.monitor.poster;

import com.ai.appframe2.monitor.CallInfo;
import com.ai.appframe2.monitor.ClientInfo;

import java.io.Serializable;

/**
 * One monitor record as the rules judge it and the post services receive it: who called
 * (ClientInfo), which call (CallInfo), when, with which arguments, how it ended.
 */
public class MonitorDataRawStruct implements Serializable {
	/** Kinds of call, kept in CallInfo.getMonitorDataType(). */
	public static final String TYPE_SERVICE = "SERVICE";
	public static final String TYPE_TRANSACTION = "TRANSACTION";
	public static final String TYPE_SQL = "SQL";

	private ClientInfo clientInfo;
	private CallInfo callInfo;
	private long startTime;
	private long finishTime;
	private Object[] args;
	private String handleType;
	private Throwable exception;

	public MonitorDataRawStruct(ClientInfo clientInfo, CallInfo callInfo, long startTime, long finishTime,
			Object[] args, String handleType, Throwable exception) {
		this.clientInfo = clientInfo;
		this.callInfo = callInfo;
		this.startTime = startTime;
		this.finishTime = finishTime;
		this.args = args;
		this.handleType = handleType;
		this.exception = exception;
	}

	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public CallInfo getCallInfo() {
		return callInfo;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public Object[] getArgs() {
		return args;
	}

	/**
	 * How the call ended or which step it was: OK, EXCEPTION, START, COMMIT, ROLLBACK, EXECUTE.
	 */
	public String getHandleType() {
		return handleType;
	}

	public Throwable getException() {
		return exception;
	}
}
