/*
 * Starts a JDK HttpServer on a free loopback port that serves a GBK page with relative,
 * root-relative and absolute links, plus a 404 path. A signed-in client fetches both through
 * /appframe/webproxy/<host:port>/. The test checks that the proxy rewrites the site's links,
 * injects its script, leaves links to other hosts as they are and passes on the site's status.
 */
package com.ai.appframe2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** WebProxy fetches a page of a local HTTP server and sends its links through the proxy. */
public class WebProxyTest extends AppframeServerTest {

	private static HttpServer site;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system choose; the test reads the real port back from getAddress to
		// build the proxy paths.
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/site/", exchange -> {
			byte[] page = ("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\"></head>"
					+ "<body><a href=\"other.html\">other</a><img src=\"/img/a.gif\"><a href=\"https://example.org/x.html\">x</a></body></html>").getBytes("GBK");
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		site.createContext("/missing", exchange -> {
			// Length -1 sends no body, so only the 404 status reaches the proxy.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		site.start();
	}

	@AfterAll
	static void stop() {
		site.stop(0);
	}

	@Test
	void fetchesAPageAndRewritesItsLinks() throws Exception {
		WebTestServer.Client c = server.client();
		c.login("/appframe", "admin", "admin");
		String host = "127.0.0.1:" + site.getAddress().getPort();
		String page = c.get("/appframe/webproxy/" + host + "/site/page.html");
		assertTrue(page.contains("/appframe/webproxy/" + host + "/site/other.html"), page);
		assertTrue(page.contains("/appframe/webproxy/" + host + "/img/a.gif"), page);
		assertTrue(page.contains("/appframe/webproxyjs/webproxy.js"), page);
		assertTrue(page.contains("\"https://example.org/x.html\""), page);

		// The site's status reaches the browser.
		c.get("/appframe/webproxy/" + host + "/missing");
		assertEquals(404, c.status);
	}
}
