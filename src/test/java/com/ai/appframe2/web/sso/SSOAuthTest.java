/*
 * Runs the sign-on server at /ssoauth and an application at /ssoapp in one Jetty of its own. It
 * covers the redirect to the login page, a sign-in that sets the encrypted auth cookie, access to
 * the application until logout, refusal of jump addresses outside the domain, sign-in of a new
 * session from the cookie, and clearing the users of an auth id.
 */
package com.ai.appframe2.web.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.web.WebTestServer;

import java.net.URLDecoder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Single sign-on: the auth server /ssoauth and an application server /ssoapp on one Jetty. */
public class SSOAuthTest {

	private static WebTestServer server;

	@BeforeAll
	static void start() throws Exception {
		// /ssoauth serves src/main/webapp under the sign-on server's own web.xml, while /ssoapp
		// uses its own directory and WEB-INF/web.xml.
		server = new WebTestServer().context("/ssoauth", "src/main/webapp", "src/main/ssoauth/web.xml")
				.context("/ssoapp", "src/main/ssoapp", null).start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void loginAtTheAuthServerLetsTheUserIntoTheApplicationUntilLogout() throws Exception {
		WebTestServer.Client c = server.client();
		c.get("/ssoapp/index.html");
		assertEquals(302, c.status);
		assertTrue(c.location.contains("/ssoauth/login.jsp?goto="), c.location);

		c.post("/ssoauth/SSOAuth", "UserCode=admin&PassWord=admin&jumpurl=" + server.url("/ssoapp/index.html"));
		assertEquals(302, c.status);
		String cookie = c.cookie(AuthInfoManager.COOKIE_NAME);
		// The cookie holds encrypted text, URL-encoded in GBK. Decrypted, it ends with $$ and the
		// address of the SSOAuth servlet that issued it.
		String value = PrivateEncrypt.DoDecrypt(URLDecoder.decode(cookie, "GBK"));
		assertTrue(value.endsWith("$$" + "http://127.0.0.1:" + server.getPort() + "/ssoauth/SSOAuth"), value);

		assertTrue(c.get("/ssoapp/index.html").contains("Signed in"), c.body);
		// The auth id taken from the cookie value names the AuthInfo the server keeps while the
		// user is signed in.
		String authId = AuthInfoManager.getAuthId(value);
		assertNotNull(AuthInfoManager.getInstance().getAuthInfo(authId));

		c.get("/ssoauth/SSOAuth?action=logout");
		assertNull(AuthInfoManager.getInstance().getAuthInfo(authId));
		WebTestServer.Client other = server.client();
		// After logout the old cookie value no longer authenticates, even from a fresh client.
		assertEquals("failed", other.get("/ssoauth/SSOAuth?action=authcookie&clientname=x&cookievalue=" + value));
	}

	@Test
	void aSignedInUserOpensTheAuthServersPagesItMay() throws Exception {
		WebTestServer.Client c = server.client();
		c.post("/ssoauth/SSOAuth", "UserCode=admin&PassWord=admin");
		// an address outside the sign-on domain is not followed
		c.post("/ssoauth/SSOAuth", "UserCode=admin&PassWord=admin&jumpurl=http://elsewhere.example/");
		// The jump address lies outside the sign-on domain, so the redirect stays under /ssoauth.
		assertEquals(302, c.status);
		assertTrue(c.location.startsWith(server.url("/ssoauth/")), c.location);
		c.get("/ssoauth/main.jsp");
		c.get("/ssoauth/main.jsp");
		assertEquals(200, c.status, c.body);
		assertTrue(c.body.contains("Signed in: admin"), c.body);
	}

	@Test
	void theAuthServersPagesNeedTheSignOnAndANewSessionIsSignedInFromTheCookie() throws Exception {
		WebTestServer.Client anonymous = server.client();
		anonymous.get("/ssoauth/main.jsp");
		assertEquals(302, anonymous.status, anonymous.body);

		WebTestServer.Client c = server.client();
		c.post("/ssoauth/SSOAuth", "UserCode=admin&PassWord=admin");
		WebTestServer.Client newSession = server.client();
		// A client with no session, holding only the auth cookie, is signed in from that cookie on
		// its first page.
		newSession.addCookie(AuthInfoManager.COOKIE_NAME, c.cookie(AuthInfoManager.COOKIE_NAME));
		assertTrue(newSession.get("/ssoauth/main.jsp").contains("Signed in: admin"), newSession.body);
	}

	@Test
	void clearUserRemovesTheUsersOfAnAuthId() throws Exception {
		WebTestServer.Client c = server.client();
		c.post("/ssoauth/SSOAuth", "UserCode=guest&PassWord=guest");
		String authId = AuthInfoManager.getAuthId(PrivateEncrypt.DoDecrypt(
				URLDecoder.decode(c.cookie(AuthInfoManager.COOKIE_NAME), "GBK")));
		// One user is signed in under this auth id. The clearuser call, made from a client with no
		// session, removes it.
		assertEquals(1, usersOf(authId));
		server.client().get("/ssoauth/SSOAuth?action=clearuser&authid=" + authId);
		assertEquals(0, usersOf(authId));
	}

	@Test
	void theCookieCodecRoundTrips() {
		String s = "AUTHID1-1-管理员-1$$http://127.0.0.1:8080/ssoauth/SSOAuth";
		assertEquals(s, PrivateEncrypt.DoDecrypt(PrivateEncrypt.DoEncrypt(s)));
	}

	/**
	 * Counts the signed-in users whose _AUTHID attribute equals the given id.
	 */
	private static int usersOf(String authId) throws Exception {
		int n = 0;
		for (UserInfoInterface u : UserManagerFactory.getUserManager().getLogedUsers()) {
			if (authId.equals(u.get("_AUTHID"))) {
				n++;
			}
		}
		return n;
	}
}
