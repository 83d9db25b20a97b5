package com.ai.appframe2.web;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** Base of the tests that run against /appframe in a Jetty of their own. */
public abstract class AppframeServerTest {

	protected static WebTestServer server;

	@BeforeAll
	static void startAppframe() throws Exception {
		server = new WebTestServer().appframe().start();
	}

	@AfterAll
	static void stopAppframe() throws Exception {
		server.stop();
	}
}
