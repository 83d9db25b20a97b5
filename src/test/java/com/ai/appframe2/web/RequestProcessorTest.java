package com.ai.appframe2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.multicenter.ICenterInfo;
import com.ai.appframe2.web.action.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Action dispatch: /appframe/business/&lt;class&gt;?action=&lt;method&gt; through BaseServer. */
public class RequestProcessorTest {

	/** A new action, as an application writes one. */
	public static class EchoAction extends BaseAction {
		public String getErrorAction() {
			return "onError";
		}

		public void hello(HttpServletRequest request, HttpServletResponse response) throws Exception {
			response.getWriter().print("hello " + request.getParameter("name"));
		}

		public void center(HttpServletRequest request, HttpServletResponse response) throws Exception {
			ICenterInfo info = CenterFactory.peekCenterInfo();
			response.getWriter().print(info == null ? "none" : info.getCenter() + "/" + info.getRegion());
		}

		public void fail(HttpServletRequest request, HttpServletResponse response) throws Exception {
			throw new IllegalStateException("failed");
		}

		public void onError(HttpServletRequest request, HttpServletResponse response) throws Exception {
			response.getWriter().print("error action");
		}
	}

	private static WebTestServer server;

	private static WebTestServer.Client client;

	private static final String ECHO = "/appframe/business/" + EchoAction.class.getName();

	@BeforeAll
	static void start() throws Exception {
		server = new WebTestServer().appframe().start();
		client = server.client();
		client.login("/appframe", "admin", "admin");
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void runsTheNamedMethodAndTheErrorActionOnFailure() throws Exception {
		assertEquals("hello web", client.get(ECHO + "?action=hello&name=web"));
		assertEquals("error action", client.get(ECHO + "?action=fail"));
	}

	@Test
	void pushesTheRequestedCenterForTheCall() throws Exception {
		assertEquals("2/573", client.get(ECHO + "?action=center&CenterType=regionid&CenterValue=573"));
		assertEquals("none", client.get(ECHO + "?action=center"));
	}

	@Test
	void refusesAPathOfMoreThanOneSegmentAndANonAction() throws Exception {
		client.get("/appframe/business/so/test?action=save");
		assertEquals(500, client.status);
		client.get("/appframe/business/java.lang.String?action=length");
		assertEquals(500, client.status);
	}
}
