/*
 * Tracks per-thread call context for monitoring: a stack of CallInfo entries for nested calls, a
 * call sequence number, an exception flag and the ClientInfo of the current caller, each kept in
 * its own thread-local so threads do not share them. Host IP, host name and a partition id are
 * computed once at class load and shared by all threads. For EJB calls, the client side copies the
 * top of its call stack into ClientInfo before sending it, and the server side rebuilds a
 * one-entry stack from that ClientInfo so calls made there link back to the caller.
 */
package com.ai.appframe2.monitor;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.AIThreadLocal;
import com.ai.appframe2.common.Util;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Stack;

public class CallManager {
	private static String s_localHostIp;
	private static String s_localHostName;
	private static String s_partionId;
	
	static {
		// If the local host cannot be resolved, the RuntimeException makes class initialization
		// fail, so every later use of the class fails too.
		try {
			s_localHostIp = InetAddress.getLocalHost().getHostAddress();
			s_localHostName = InetAddress.getLocalHost().getHostName();
			s_partionId = getPartitionId();
		} catch (UnknownHostException e) {
			throw new RuntimeException(e);
		}
	}
	private static ThreadLocal s_clientInfo = new AIThreadLocal();

	public static ClientInfo getClientInfo() {
		return (ClientInfo) s_clientInfo.get();
	}

	public static void setClientInfo(ClientInfo caller){
		s_clientInfo.set(caller);
	}
	/**
	 * A thread that has never set the sequence starts at 0, whereas clear restarts it at 1.
	 */
	private static ThreadLocal s_callseq = new AIThreadLocal() {
		public Object initialValue() {
			return new SeqObject(0);
		}
	};

	private static ThreadLocal s_parent = new AIThreadLocal() {
		public Object initialValue() {
			return new Stack();
		}
	};

	/**
	 * Resets every thread-local kept here; on a reused thread, skipping this leaves the previous
	 * request's stack, caller and flag in place.
	 */
	public static void clear() {
		((Stack)s_parent.get()).clear();
		s_clientInfo.set(null);
		s_callseq.set(new SeqObject(1));
		s_exceptionflag.set(Boolean.FALSE);
	}

	public static void pushCall(CallInfo callinfo) {
		((Stack)s_parent.get()).push(callinfo);
	}

	/**
	 * Throws EmptyStackException when nothing was pushed, unlike peekCall, which returns null.
	 */
	public static CallInfo popCall() {
		return (CallInfo) ((Stack)s_parent.get()).pop();
	}

	public static CallInfo peekCall() {
		Stack s = (Stack)s_parent.get();
		if (s.size() > 0)
			return (CallInfo) s.peek();
		else{
			return null;
		}
	}

	public static int getCallSeq() {
		return ((SeqObject)s_callseq.get()).getSeq();
	}

	public static void setCallSeq(int seq) {
		s_callseq.set(new SeqObject(seq));
	}

	public static String getLocalHostIP() {
		return s_localHostIp;
	}

	public static String getLocalHostName() {
		return s_localHostName;
	}
	
	public static String getPartionId(){
		return s_partionId;
	}

	private static ThreadLocal s_exceptionflag = new AIThreadLocal() {
		public Object initialValue() {
			return Boolean.FALSE;
		}
	};
	
	public static void setExceptionflag(boolean exceptionflag) {
		s_exceptionflag.set(new Boolean(exceptionflag));
	}

	public static boolean getExceptionflag() {
		return ((Boolean) s_exceptionflag.get()).booleanValue();
	}
	
	/**
	 * 为EJB调用做必要的调整，本方法在EJB客户端调用。
	 * 把当前调用者信息记录到ClientInfo中
	 * 
	 * @return ClientInfo
	 */
	public static ClientInfo getClientInfoForEJBCall() {
		ClientInfo result = getClientInfo();
		if (result != null) {
			// The innermost open call becomes the parent recorded for the remote side.
			CallInfo callinfo = CallManager.peekCall();
			if (callinfo != null) {
				result.setParent(callinfo.getStatement());
				result.setParentid(callinfo.getCallid());
			}
		}
		return result;
	}

	/**
	 * 为EJB调用做必要的调整，本方法在EJB服务器端调用。
	 * 根据ClientInfo中记录的调用者信息重建调用栈
	 * 
	 * @param caller
	 *            ClientInfo
	 */
	public static void setClientInfoForEJBCall(ClientInfo caller) {
		if (caller != null) {
			((Stack) s_parent.get()).clear();
			CallInfo callInfo = new CallInfo();
			callInfo.setCallid(caller.getParentid());
			callInfo.setStatement(caller.getParent());
			// Numbering on the server continues from the parent's id, cast to int.
			setCallSeq((int) caller.getParentid());
			pushCall(callInfo);
		}
		// Runs even for null, which clears any caller left on this thread.
		CallManager.setClientInfo(caller);
	}
	
	private static String getPartitionId(){
		String tmpPath = com.ai.appframe2.common.Util.getResource(AIRootConfig.class, 
				"AIRootConfig.xml").getPath();
		String directorySeparator = "/";
		String besTag = directorySeparator + "domains" + directorySeparator + "base" + directorySeparator + "configurations" + directorySeparator;
		// For a path like .../domains/base/configurations/cfgA/.../mos/partB/... this yields
		// "cfgA:partB"; a path without the configurations segment gives null.
		int startIndex =  tmpPath.indexOf(besTag);
		if(startIndex > 0){			
			startIndex = startIndex + besTag.length();
			int endIndex = tmpPath.indexOf(directorySeparator, startIndex);
			String configName = tmpPath.substring(startIndex, endIndex);
			
			String mos = directorySeparator + "mos" + directorySeparator;
			startIndex = tmpPath.indexOf(mos) + mos.length();
			endIndex = tmpPath.indexOf(directorySeparator, startIndex);
			String partionName = tmpPath.substring(startIndex, endIndex);					
			return configName + ":" + partionName;
		}
		
		return null;
	}
	/**
	 * 获取调用轨迹
	 * 
	 * @return 最底层的调用是最后一个
	 */
	public static String getCallPath(){
		StringBuffer sb = new StringBuffer();
		Stack s = (Stack)s_parent.get();
		// Stack index 0 is the bottom, so the outermost call is printed first and the innermost
		// last; an empty stack yields an empty string.
		for(int i = 0; i < s.size(); i ++){
			CallInfo info = (CallInfo)s.get(i);
			sb.append(info.getStatement()).append("\n");
		}
		return sb.toString();
	}
}
