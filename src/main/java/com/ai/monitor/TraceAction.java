/*
 * Streams live trace output for a chosen trace id to an HTTP client that keeps the response open.
 * trace() either registers this object as a listener on a local trace manager, or opens a server
 * socket on a free port and asks a remote MBean server to push trace data to it. Listener
 * callbacks and the remote socket reader write lines into the stored response until stopTrace()
 * sets isRunning to false. The request thread in trace() polls that flag every two seconds, so the
 * response stays open until then. A separate request to stopTrace(request, response) detaches the
 * listener using the hashcode and port that trace() printed.
 */
package com.ai.monitor;

import com.ai.appframe2.common.Util;
import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.monitor.trace.ITraceListener;
import com.ai.appframe2.monitor.trace.ITraceManager;
import com.ai.appframe2.monitor.trace.TraceManagerFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;

import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TraceAction extends BaseAction implements ITraceListener
{
    protected static transient Log log = LogFactory.getLog(TraceAction.class);   
	public static String S_HASHCODENAME = "monitorHashCode";
	HttpServletResponse localResponse = null;
	PrintWriter         localWriter = null;
	/**
	 * Volatile because the polling loop in trace() reads it on the request thread, while
	 * stopTrace() can set it to false from any thread that hits a write failure.
	 */
	volatile boolean    isRunning = false;
	ServerSocket        server = null;
	SocketRun           socketRun = null;
	boolean             isLocal = false;
	String              traceId;
	/*
	 *  打印监控对象内容到浏览器(本地监控对象)
	 */
	public synchronized boolean printTraceInfoLocal(String content)
	{
	    try
		{
	        if(localResponse==null) return false;
	        
	        localResponse.getWriter().println(content);        
	        localResponse.flushBuffer();
	        return true; 
		}catch(Throwable ex)
		{
		    // A write failure usually means the client has gone away. stopTrace() then ends the
		    // polling loop in trace() and releases the response.
		    log.error(ex);
	        stopTrace();
	        return false;
		}	    
	}
	public synchronized boolean printTraceInfo(String content)
	{
	        // The line is prefixed with the reporting thread's name, for example "worker-3:"
	        // followed by the content.
	        return printTraceInfoLocal(Thread.currentThread().getName()+":"+content); 
	}
	/*
	 *  停止监控对象
	 */
	public boolean stopTrace()
	{
		    // Sends "offline" first; the applet reader treats that line as the end of the stream.
		    try
		    {
		        localResponse.getWriter().println("offline");
		        localResponse.flushBuffer();
		    }catch (Throwable ex)
		    {  }
		    
		    // Each cleanup step sits in its own try block, so a failure in one step still lets the
		    // fields be reset and the flag cleared.
		    try
		    {
		        if(!isLocal)
		        {		        
		            try
		            {
		                socketRun.stop();
		            }catch (Throwable ex)
		            {  }
		            server.close();
		        }
		    }catch (Throwable ex)
		    {  }
		localResponse = null;
		localWriter = null;
		isRunning = false;
	    return true;
	}
	/**
	 * 判断是否是重复的监控信息
	 */
	public boolean isRepeat(ITraceListener listener)
	{
	    if(listener instanceof TraceAction)
	    {
	        // Ids are compared case-insensitively, so "ORDER" and "order" count as the same trace.
	        if(((TraceAction)listener).traceId.equalsIgnoreCase(traceId))
	        {
	            return true;
	        }
	    }
	    return false;
	}
	public static int getLocalPort() throws Exception
	{
		// Binding to port 0 makes the operating system pick a free port. The socket is closed and
		// only the number is returned, and trace() then opens its ServerSocket on that port.
		Socket tmpSocket = new Socket();
		tmpSocket.bind(new InetSocketAddress(0));
		int result = tmpSocket.getLocalPort();
		tmpSocket.close();
		return result;
	}
	public void stopTrace(HttpServletRequest request,HttpServletResponse response) throws Exception
	{
	    String rmiUrl = HttpUtil.getAsString(request, "rmiurl");
	    String tmpTraceId = HttpUtil.getAsString(request, "traceid");
	    response.setContentType("text/plain; charset=GBK");
	    if (rmiUrl == null || rmiUrl.trim().length() == 0)		//监控本机
		{    	    
	        // Expects the number from the "hashcode=" line that trace() printed. A missing or
	        // non-numeric value throws NumberFormatException from parseInt.
	        String tmpHashCode = HttpUtil.getAsString(request, "hashcode");
	        ITraceManager  traceManager = TraceManagerFactory.getTraceManager(tmpTraceId);
	        traceManager.removeTraceListener(Integer.parseInt(tmpHashCode));
		}else			//监控远程机器
		{
		    String localIp = Util.getLocalIP();
		    // This must be the port from the "&port=" part of the line trace() printed, so the
		    // remote side can find the socket it opened to this host.
		    int localPort = HttpUtil.getAsInt(request, "port");
		    AIRemoteMBeanServer rmiConn =	RMIClientManager.getMBeanServer(rmiUrl);
			String result = (String)rmiConn.invoke(new ObjectName(TraceManagerFactory.S_BeanName), "removeSocketTrace", 
					new Object[] {tmpTraceId, localIp, new Integer(localPort)}, null);
		}
	}
	public void trace(HttpServletRequest request,HttpServletResponse response)  throws Exception
	{
		String rmiUrl = HttpUtil.getAsString(request, "rmiurl");
		traceId = HttpUtil.getAsString(request, "traceid");
		response.setContentType("text/plain; charset=GBK");
		isRunning = true;		
		localResponse = response;
		localWriter = response.getWriter();		
		// An empty or blank rmiurl selects the local trace manager; any other value is treated as
		// the address of a remote MBean server.
		if (rmiUrl == null || rmiUrl.trim().length() == 0)		//监控本机
		{
		    ITraceManager  traceManager = TraceManagerFactory.getTraceManager(traceId);
		    if(traceManager==null)
		    {
		        response.getWriter().println("没有找到跟踪对象："+traceId);
		        response.getWriter().println("offline");
		        return;
		    }
		    // trace lines may come as soon as the listener is added: they wait for these lines
		    synchronized(this)
		    {
		    if(!traceManager.addTraceListener(this))
		    {
		        response.getWriter().println("重复监控 ："+traceId+" ......exit");
		        localResponse.getWriter().println("offline");
		        localResponse.flushBuffer();
		        return;
		    }
		    response.getWriter().println("start Trace ："+traceId+" ...............");
		    // The client sends this query fragment back on stop, and its hashcode value identifies
		    // this listener for removeTraceListener.
		    response.getWriter().println("hashcode="+this.hashCode()+("&traceid="+traceId));	
		    response.flushBuffer();
		    }
		}else			//监控远程机器
		{
			int localPort = getLocalPort();
			String localIp = Util.getLocalIP();
			 // The server socket must exist before the remote side is told the port, otherwise its
			 // connection attempt could arrive with nothing listening.
			 server = new ServerSocket(localPort);			
			Socket socket;
			try
			{
			AIRemoteMBeanServer rmiConn =	RMIClientManager.getMBeanServer(rmiUrl);
			String result = (String)rmiConn.invoke(new ObjectName(TraceManagerFactory.S_BeanName), "addSocketTrace", 
					new Object[] {traceId, localIp, new Integer(localPort)}, null);
		    printTraceInfo(result);
		    response.getWriter().println("hashcode="+this.hashCode()+("&traceid="+traceId+"&port="+localPort));	
		    response.flushBuffer();
		    // Blocks until the remote side connects back. If that fails, or the MBean call fails,
		    // the catch closes the server socket and rethrows.
		    socket = server.accept();
			}catch (Exception ex)
			{
			    server.close();
			    throw ex;
			}
		    printTraceInfo("监控点："+socket.getPort()+":"+socket.getLocalPort()+":"+socket.getRemoteSocketAddress().toString());
		    /**
		     * 读取socket
		     */
		    socketRun = new SocketRun(this,socket);
		    Thread t = new Thread(socketRun);
		    t.setName("Trace-"+traceId+":"+localPort);
		    t.start();
		}
		// Both branches end here. The response stays open while this thread sleeps in two-second
		// steps until isRunning turns false; an interrupt also triggers stopTrace().
		try {
			while (isRunning == true)
			{
				Thread.currentThread().sleep(2000);
			}
		}catch (InterruptedException ex)
		{
		    stopTrace();
		}
	}
	/**
	 *  获取可跟踪对象的ID（本机或远程）
	 */
	public static String[] getTraceIds(String rmiUrl) throws Exception
	{
	    if (rmiUrl == null || rmiUrl.trim().length() == 0)		//监控本机
		{ 
	        return  TraceManagerFactory.getTraceIds();
	    }    
	    else{	    	
	    	AIRemoteMBeanServer rmiConn =	RMIClientManager.getMBeanServer(rmiUrl);	    	
			return (String[])rmiConn.invoke(new ObjectName(TraceManagerFactory.S_BeanName), "getTraceIds", 
					null, null);
	    }	        
	}
}
