/*
 * Exercises StatAction over HTTP, and RMIStatManagerFactory, against the server from
 * ConsoleServers.start(). The test records stats in this JVM's StatManagerFactory, shortens their
 * period to 1 second over RMI and waits for it to close. It then checks the stat names, the closed
 * totals and two PNG charts. It also checks that a URL outside the server list gets a 500 and no
 * connection, and that post2Persistent writes the periods to APPFRAME_STAT, where they are read
 * back and drawn as a chart page.
 */
package com.ai.monitor.stat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.monitor.stat.StatItem;
import com.ai.appframe2.monitor.stat.StatManagerFactory;
import com.ai.appframe2.web.WebTestServer;
import com.ai.monitor.ConsoleServers;
import com.ai.monitor.stat.db.AppframeStatInfoDB;
import com.ai.monitor.stat.db.IAppframeStatValue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 5 and 6: live statistics of a server (over RMI) as names and PNG charts, their period
 * reset; the periods stored in APPFRAME_STAT and read back as a chart page.
 */
class StatActionTest {
    static WebTestServer.Client client;

    /**
     * It is set once in start() and shared by the test.
     */
    static String rmiUrl;

    static final String ACTION = "/appframe/business/" + StatAction.class.getName();

    @BeforeAll
    static void start() throws Exception {
        client = ConsoleServers.web();
        rmiUrl = ConsoleServers.start();
    }

    static String rmi(String url) throws Exception {
        return URLEncoder.encode(url, "UTF-8");
    }

    /** The chart's bytes, checked to be a PNG. */
    static byte[] png(String query) throws Exception {
        // The connection is opened directly, so the binary body and its content type can be read.
        HttpURLConnection c = ConsoleServers.open(ACTION + "?" + query);
        assertEquals(200, c.getResponseCode());
        assertEquals("image/png", c.getContentType());
        try (InputStream in = c.getInputStream()) {
            byte[] b = in.readAllBytes();
            // A PNG file begins with one non-ASCII byte followed by the letters PNG, so bytes 1 to
            // 3 check the signature without decoding the image.
            assertEquals("PNG", new String(b, 1, 3, "ISO-8859-1"));
            return b;
        }
    }

    @Test
    void chartsLiveStatisticsAndStoresTheirPeriods() throws Exception {
        StatManagerFactory stats = (StatManagerFactory) StatManagerFactory.getInstance();
        stats.addStatType("CONSOLE");
        // Persistence is turned on before recording, so that post2Persistent below has periods to
        // write.
        stats.setIsPersistent(true);
        stats.addSuccessStatRecord("console.a", "CONSOLE", 20, "caller");
        // Two successes of 20 and 40 give the totals checked below: 2 successes and 60 spent.
        stats.addSuccessStatRecord("console.a", "CONSOLE", 40, "caller");
        stats.addFailStatRecord("console.b", "CONSOLE", 50, "caller");

        // Stat names go as {name} groups joined by commas, then URL-encoded.
        String names = rmi("{console.a},{console.b}");
        String reply = client.get(ACTION + "?action=resetPeriod&rmiurl=" + rmi(rmiUrl) + "&statname=" + names + "&period=1");
        assertTrue(reply.contains("统计周期设置成功"), reply);
        // The test waits 1.5 seconds so that the 1-second period has closed at least once.
        Thread.sleep(1500);
        assertTrue(Arrays.asList(client.get(ACTION + "?action=getStatNames&rmiurl=" + rmi(rmiUrl)).split(","))
                .containsAll(Arrays.asList("console.a", "console.b")));

        // the closed periods of both names, as they come over RMI
        StatItem[] a = RMIStatManagerFactory.getInstance(rmiUrl).getLastStatItems("console.a", 20);
        StatItem[] b = RMIStatManagerFactory.getInstance(rmiUrl).getLastStatItems("console.b", 20);
        // a[0] is the first closed period: 2 successes and 20 + 40 = 60 time spent. b holds its
        // one failure.
        assertEquals(2, a[0].getTotal().getSucessNum());
        assertEquals(60, a[0].getTotal().getSpendTime());
        assertEquals(1, b[0].getTotal().getFailNum());

        String types = rmi(StatItem.S_TYPE_EXENUM + "," + StatItem.S_TYPE_AVGTIME);
        png("action=drawPicture&rmiurl=" + rmi(rmiUrl) + "&statname=" + names + "&datatype=" + types);
        // The multi-server chart takes a |-separated URL list, here with an empty part before the
        // RMI URL.
        png("action=drawMultiServerChart&rmiurl=" + rmi("|" + rmiUrl) + "&statname=" + names + "&datatype=" + types);

        // an address that is no server of the list is not connected to
        try (ServerSocket other = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            client.get(ACTION + "?action=getStatNames&rmiurl=" + rmi("rmi://127.0.0.1:" + other.getLocalPort() + "/x"));
            assertEquals(500, client.status);
            other.setSoTimeout(500);
            // No connection arrives within 500 ms, so the action refused the URL without dialing
            // it.
            assertThrows(SocketTimeoutException.class, other::accept);
        }

        // stored: the closed periods go to APPFRAME_STAT, and the chart page reads them back
        stats.post2Persistent();
        // Rows are keyed by the String.hashCode() of the stat name.
        IAppframeStatValue[] rows = AppframeStatInfoDB.getInstance().getAppframeStateValue(null, "console.a".hashCode(), null, null);
        assertEquals(2, rows[0].getSuccessNum());
        assertEquals("CONSOLE", rows[0].getStatType());
        String page = client.get(ACTION + "?action=createStatChart&nameHash=" + "console.a".hashCode() + "&serverId=" + rows[0].getServerId());
        // The chart page refers to the MSSpline chart and carries a MaxTime series, with its
        // quotes written as &quot;.
        assertTrue(page.contains("/appframe/chart/Charts/MSSpline.swf") && page.contains("seriesName=&quot;MaxTime&quot;"), page);
    }
}
