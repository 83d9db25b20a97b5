/*
 * Tests trace managers, which trace only while they have listeners. Listeners are added through
 * the TraceManagerFactory MBean, either as a log4j logger or as a socket connection to a host and
 * port. The socket test listens on the loopback with a free port and reads what the listener
 * writes: a line with the trace name on connect, each trace as thread name, colon and text, and
 * offline on removal. A listener whose print fails is dropped.
 */
package com.ai.appframe2.monitor.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.jmx.MBeanManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

class TraceManagerFactoryTest {

    static Object invoke(String op, Object[] args) throws Exception {
        // Every operation goes to the MBean registered under TraceManagerFactory.S_BeanName.
        return MBeanManager.getMBeanServer().invoke(new ObjectName(TraceManagerFactory.S_BeanName), op, args, null);
    }

    @Test
    void tracesToLog4jAndToASocket() throws Exception {
        ITraceManager manager = TraceManagerFactory.createTraceManager("TestTrace", "Test");
        List lines = new ArrayList();
        Logger.getLogger("TestTrace").addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent e) { lines.add(String.valueOf(e.getMessage())); }
            public void close() { }
            public boolean requiresLayout() { return false; }
        });
        assertFalse(manager.isTrace());
        invoke("addLog4jTrace", new Object[] { "TestTrace" });
        assertTrue(manager.isTrace());
        // A second log4j trace for the same name is refused with a string that starts with ERROR:.
        assertTrue(((String) invoke("addLog4jTrace", new Object[] { "TestTrace" })).startsWith("ERROR:"));
        manager.printTraceInfo("to log4j");
        assertEquals("[to log4j]", lines.toString());

        // Port 0 picks a free port, and a backlog of one is enough for the single trace
        // connection.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        invoke("addSocketTrace", new Object[] { "TestTrace", "127.0.0.1", Integer.valueOf(listener.getLocalPort()) });
        // accept blocks until addSocketTrace has connected.
        Socket socket = listener.accept();
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        assertTrue(in.readLine().contains("TestTrace"));
        assertTrue(manager.haveSocketListener("127.0.0.1", listener.getLocalPort()));
        manager.printTraceInfo("to the socket");
        assertEquals(Thread.currentThread().getName() + ":to the socket", in.readLine());

        invoke("removeSocketTrace", new Object[] { "TestTrace", "127.0.0.1", Integer.valueOf(listener.getLocalPort()) });
        // Removing the socket trace sends offline before the listener is dropped.
        assertEquals("offline", in.readLine());
        assertFalse(manager.haveSocketListener("127.0.0.1", listener.getLocalPort()));
        socket.close();
        listener.close();
        TraceManagerFactory.removeTraceManager(manager);
    }

    @Test
    void dropsAListenerThatFails() {
        ITraceManager manager = new TraceManagerImpl("failing", "Test");
        final List got = new ArrayList();
        manager.addTraceListener(new ITraceListener() {
            // Returning false reports a failed print. The manager then drops this listener, so
            // second is never delivered and tracing stops.
            public boolean printTraceInfo(String content) { got.add(content); return false; }
            public boolean stopTrace() { return true; }
            public boolean isRepeat(ITraceListener listener) { return false; }
        });
        assertTrue(manager.isTrace());
        manager.printTraceInfo("first");
        manager.printTraceInfo("second");
        assertEquals("[first]", got.toString());
        assertFalse(manager.isTrace());
    }
}
