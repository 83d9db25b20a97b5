package com.ai.monitor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.web.WebTestServer;

import java.net.URLEncoder;

import org.junit.jupiter.api.Test;

/**
 * The console page (monitor/console.jsp) signed in as admin: its grids show the caches, queues
 * and open transactions of the listed servers through the console actions, and a page turn
 * keeps the server the page was opened for.
 */
class ConsolePageTest {

    static String grid(String page, String id) {
        int start = page.indexOf("id='TableRowSet_ParentDiv_" + id + "'");
        assertTrue(start > 0, page);
        return page.substring(start, page.indexOf("</textarea></div>", start));
    }

    /** Posts the grid's table and condition info back for another page, as the grid does. */
    static String turnPage(WebTestServer.Client client, String grid, String pageIndex) throws Exception {
        String body = grid.substring(grid.indexOf("<TableInfo"), grid.indexOf("</TableInfo>") + 13)
                + grid.substring(grid.indexOf("<Condition>"), grid.indexOf("</Condition>") + 13);
        return client.call("/appframe/business/com.ai.appframe2.web.tag.DBGridAction?action=turnPage&pageIndex=" + pageIndex, body, "text/xml");
    }

    @Test
    void listsCachesQueuesAndOpenTransactionsOfEveryServer() throws Exception {
        WebTestServer.Client client = ConsoleServers.web();
        Session session = ServiceManager.getSession();
        session.startTransaction();
        try {
            session.getConnection().createStatement().execute("select 1 from dual");
            String id = session.getOpenTransaction()[session.getOpenTransaction().length - 1].m_statement;
            String page = client.get("/appframe/monitor/console.jsp");
            // One page spans the servers in turn, so the last page holds the last server's rows.
            String cache = grid(page, "cacheGrid");
            String last = cache.replaceAll("(?s).*pagecount='(\\d+)'.*", "$1");
            assertTrue(turnPage(client, cache, last).contains("<td fieldname='SYSCONSOLEELMNT_SERVERID'>self</td>"), page);
            assertTrue(grid(page, "queueGrid").contains("<td fieldname='QUEUEID'>AppframeQueue:name=Q0-MARK</td>"));
            assertTrue(grid(page, "transactionGrid").contains("<td fieldname='ID'>" + id + "</td>"));
        } finally {
            session.rollbackTransaction();
        }
    }

    @Test
    void turnsAPageOfTheServerItWasOpenedFor() throws Exception {
        WebTestServer.Client client = ConsoleServers.web();
        for (int i = 0; i < 25; i++) {
            ServiceManager.getCacheManager().put("ConsolePage", "k" + i, "v");
        }
        String grid = grid(client.get("/appframe/monitor/console.jsp?rmiurl=" + URLEncoder.encode(ConsoleServers.start(), "UTF-8")),
                "cacheGrid");
        String next = turnPage(client, grid, "2");
        assertTrue(next.contains("currpage='2'") && next.contains("<td fieldname='SYSCONSOLEELMNT_SERVERID'>self</td>"), next);
        assertFalse(next.contains(">local</td>"));
    }
}
