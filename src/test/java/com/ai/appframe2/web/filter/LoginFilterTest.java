/*
 * Checks the login filter of the running /appframe. A request with no user is redirected to
 * logout.jsp, or gets a LOGINOUT marker when it comes from XMLHTTP, while login.jsp passes. A
 * signed-in user reaches a page only when the URL service allows it. Invalidating the HTTP session
 * removes the user from the user manager, and wildcard conditions become anchored regular
 * expressions.
 */
package com.ai.appframe2.web.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.web.AppframeServerTest;
import com.ai.appframe2.web.WebTestServer;

import org.apache.regexp.RE;
import org.junit.jupiter.api.Test;

/** Login and URL permission (AIConfig.xml: IS_LOGIN_CHECK_FLAG=Y, IS_URL_CHECK_FLAG=Y). */
public class LoginFilterTest extends AppframeServerTest {

	private static final String PAGE = "/appframe/business/com.ai.appframe2.web.DefaultAction?action=getSysTimeMillis";

	@Test
	void sendsARequestWithoutUserToTheLogoutPageAndLetsTheLoginPageThrough() throws Exception {
		WebTestServer.Client c = server.client();
		c.get(PAGE);
		assertEquals(302, c.status);
		assertTrue(c.location.endsWith("/appframe/logout.jsp"), c.location);
		// With url_source=XMLHTTP the filter answers with a body instead of a redirect.
		assertEquals("<LOGIN_OUT>LOGINOUT</LOGIN_OUT>", c.get(PAGE + "&url_source=XMLHTTP"));
		c.get("/appframe/login.jsp");
		assertNotEquals(302, c.status);
	}

	@Test
	void letsAUserInOnlyWhereTheUrlServiceAllows() throws Exception {
		WebTestServer.Client admin = server.client();
		admin.login("/appframe", "admin", "admin");
		// Admin may open the page and gets the time in milliseconds. Guest lacks the permission
		// and a wrong password signs no one in, so both are redirected.
		assertTrue(admin.get(PAGE).trim().matches("\\d+"), admin.body);
		WebTestServer.Client guest = server.client();
		guest.login("/appframe", "guest", "guest");
		guest.get(PAGE);
		assertEquals(302, guest.status);
		WebTestServer.Client wrong = server.client();
		wrong.login("/appframe", "admin", "nopass");
		wrong.get(PAGE);
		assertEquals(302, wrong.status);
	}

	@Test
	void endOfSessionLogsTheUserOut() throws Exception {
		WebTestServer.Client c = server.client();
		c.login("/appframe", "admin", "admin");
		// Jetty's session cookie can carry a suffix after a dot; removing it gives the plain id
		// that the user manager looks users up by.
		String sessionId = c.cookie("JSESSIONID").replaceAll("\\..*", "");
		assertNotNull(UserManagerFactory.getUserManager().getLogedUsersBySessionID(sessionId));
		server.getContext("/appframe").getSessionHandler().getSession(sessionId).invalidate();
		assertNull(UserManagerFactory.getUserManager().getLogedUsersBySessionID(sessionId));
	}

	@Test
	void wildcardPatternsMatchWithinTheUrl() {
		// '*' matches any text, while '.' stays literal and the end is anchored, so /MAIN.JSP
		// matches neither /MAINXJSP nor /MAIN.JSPX.
		RE re = LoginFilter.tranformCond2RegExp("/APPFRAME/BUSINESS/*");
		assertTrue(re.match("/APPFRAME/BUSINESS/COM.AI.X"));
		assertFalse(LoginFilter.tranformCond2RegExp("/MAIN.JSP").match("/MAINXJSP"));
		assertFalse(LoginFilter.tranformCond2RegExp("/MAIN.JSP").match("/MAIN.JSPX"));
	}
}
