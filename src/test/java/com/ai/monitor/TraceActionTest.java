/*
 * Drives TraceAction over HTTP through the web server from ConsoleServers.web(). A trace request
 * keeps a text/plain response open, and the test reads it line by line as GBK. traceAndStop
 * creates a trace manager, opens the stream and waits for the line carrying hashcode=. It then
 * prints a step, sends stopTrace with that hashcode part, and expects an offline line followed by
 * end of stream. The two tests run this once with a blank RMI URL and once with the URL of the
 * started server.
 */
package com.ai.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.monitor.trace.ITraceManager;
import com.ai.appframe2.monitor.trace.TraceManagerFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 7: TraceAction streams a server's trace lines to the browser, from this JVM (blank
 * rmiurl, as a listener) or from a server over RMI (its lines come back through a socket), until
 * the trace is stopped mid-stream.
 */
class TraceActionTest {
    /**
     * The web server dispatches to TraceAction by its fully qualified class name under this path.
     */
    static final String ACTION = "/appframe/business/" + TraceAction.class.getName();

    @BeforeAll
    static void start() throws Exception {
        ConsoleServers.web();
    }

    static BufferedReader open(String query) throws Exception {
        HttpURLConnection c = ConsoleServers.open(ACTION + "?" + query);
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("text/plain"), c.getContentType());
        // The body is decoded as GBK, and any other charset would garble non-ASCII trace text.
        return new BufferedReader(new InputStreamReader(c.getInputStream(), "GBK"));
    }

    /** The next line holding text, with the lines before it. */
    static String until(BufferedReader in, String text) throws Exception {
        StringBuffer seen = new StringBuffer();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            seen.append(line).append('\n');
            // The match is by substring, so the returned line may hold more than the text sought.
            if (line.contains(text)) {
                return line;
            }
        }
        // If the stream ends with no match, the test fails and reports every line read, which
        // shows what arrived before an early close.
        throw new AssertionError("no " + text + " in " + seen);
    }

    static void traceAndStop(String traceId, String rmiUrl) throws Exception {
        ITraceManager manager = TraceManagerFactory.createTraceManager(traceId, "console");
        String rmi = URLEncoder.encode(rmiUrl, "UTF-8");
        BufferedReader in = open("action=trace&traceid=" + traceId + "&rmiurl=" + rmi);
        // The stream must send its hashcode= line before any step is printed, because the stop
        // request later names the listener by that value.
        String ids = until(in, "hashcode=");

        manager.printTraceInfo("first step");
        until(in, "first step");
        // Everything from hashcode= to the end of that line becomes the query tail, so for a line
        // ending in hashcode=123 the request carries hashcode=123.
        open("action=stopTrace&rmiurl=" + rmi + "&" + ids.substring(ids.indexOf("hashcode="))).close();
        assertEquals("offline", until(in, "offline"));
        // After the offline line the response is closed, so readLine returns null.
        assertEquals(null, in.readLine());
        // Printing after the stop must not throw once the listener is detached. Removing the
        // manager afterwards frees the trace id.
        manager.printTraceInfo("after the stop");
        TraceManagerFactory.removeTraceManager(manager);
    }

    @Test
    void streamsLocalTraceLinesUntilStopped() throws Exception {
        traceAndStop("ConsoleLocalTrace", "");
    }

    @Test
    void streamsRemoteTraceLinesThroughASocketUntilStopped() throws Exception {
        traceAndStop("ConsoleRemoteTrace", ConsoleServers.start());
    }
}
