/*
 * Sends trace lines over a TCP connection that is opened at construction, one line per call, each
 * prefixed with the calling thread's name. A failed connect or write leaves writer null, after
 * which printTraceInfo just returns false. stopTrace sends a final offline line and closes the
 * socket.
 */
package com.ai.appframe2.monitor.trace;

import com.ai.appframe2.common.AIRootConfig;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class TraceSocketListener implements ITraceListener {

	//destory时需要的数据
	BufferedWriter writer;
	Socket socket;
	String name;
	String hostName;
	int port;

	/**
	 * Sends 100 numbered lines to a listener on local port 2187, such as a telnet session.
	 */
	public static void main(String[] args) throws Exception {
		//telnet localhost 2187
		TraceSocketListener l = new TraceSocketListener("qh", "localhost", 2187);
		for (int i = 0; i < 100; i++) {
			l.printTraceInfo("line" + i);
		}
	}

	/**
	 * Fields are set before connecting, so isSame and isRepeat can still compare host and port
	 * when the connection fails and the exception is only printed.
	 */
	public TraceSocketListener(String aName, String aHostName, int aPort) {
		try {
			name = aName;
			hostName = aHostName;
			port = aPort;
			socket = new Socket(hostName, port);
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()), 10);
			printTraceInfo("开始 trace: " + name + " of server " + AIRootConfig.getInstance().getUniqueServerId() + " ............");
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}

	}
	public boolean isSame(String aHostName, int aPort) {
		if (hostName.equalsIgnoreCase(aHostName) && port == aPort) {
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * Synchronized so the thread-name prefix and the content from concurrent callers stay on one
	 * line; any write error stops the trace and returns false.
	 */
	public synchronized boolean printTraceInfo(String content) {
		try {
			if (writer == null) {
				return false;
			}
			writer.write(Thread.currentThread().getName());
			writer.write(":");
			writeContent(content);

			return true;
		}
		catch (Throwable ex) {
			stopTrace();
			return false;
		}
	}
	protected void writeContent(String s) throws Exception {
		writer.write(s);
		writer.write("\n");
		writer.flush();
	}

	public boolean stopTrace() {
		try {
			writeContent("offline");
		}
		catch (Throwable ex) {
		}
		try {
			// Once writer is null, later printTraceInfo calls return false without writing; errors
			// from sending offline or closing are ignored and the result is always true.
			writer = null;
			socket.close();
		}
		catch (Throwable ex) {
		}
		return true;
	}
	/* (non-Javadoc)
	 * @see com.ai.appframe2.monitor.trace.ITraceListener#isRepeat(com.ai.appframe2.monitor.trace.ITraceListener)
	 */
	public boolean isRepeat(ITraceListener listener) {
		if (listener instanceof TraceSocketListener) {
			TraceSocketListener tmp = (TraceSocketListener) listener;
			// Host names compare ignoring case, so LOCALHOST:2187 repeats localhost:2187.
			if (hostName.equalsIgnoreCase(tmp.hostName) && port == tmp.port) {
				return true;
			}
			return false;
		}
		else {
			return false;
		}
	}

}
