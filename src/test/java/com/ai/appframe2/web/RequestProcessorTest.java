/*
 * Exercises action dispatch over HTTP with one client that is signed in once and shared by every
 * test. It calls /appframe/business/<class>?action=<method> and checks the method that runs, the
 * error action, the center for the call, refused paths and DefaultAction.
 */
package com.ai.appframe2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.multicenter.ICenterInfo;
import com.ai.appframe2.web.action.BaseAction;

import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Action dispatch: /appframe/business/&lt;class&gt;?action=&lt;method&gt; through BaseServer. */
public class RequestProcessorTest extends AppframeServerTest {

	/** A new action, as an application writes one. */
	public static class EchoAction extends BaseAction {
		/**
		 * Names the method the dispatcher runs when an action throws; the fail test below depends
		 * on it.
		 */
		public String getErrorAction() {
			return "onError";
		}

		public void hello(HttpServletRequest request, HttpServletResponse response) throws Exception {
			response.getWriter().print("hello " + request.getParameter("name"));
		}

		public void center(HttpServletRequest request, HttpServletResponse response) throws Exception {
			// Reads the center the dispatcher set for this call; null means none was requested.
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

	private static WebTestServer.Client client;

	private static final String DEFAULT = "/appframe/business/com.ai.appframe2.web.DefaultAction";

	private static final String ECHO = "/appframe/business/" + EchoAction.class.getName();

	@BeforeAll
	static void login() throws Exception {
		// Runs after the superclass's BeforeAll has started the server, so the login has a server
		// to reach.
		client = server.client();
		client.login("/appframe", "admin", "admin");
	}

	@Test
	void runsTheNamedMethodAndTheErrorActionOnFailure() throws Exception {
		assertEquals("hello web", client.get(ECHO + "?action=hello&name=web"));
		// The fail method throws, so the body comes from onError.
		assertEquals("error action", client.get(ECHO + "?action=fail"));
	}

	@Test
	void pushesTheRequestedCenterForTheCall() throws Exception {
		// Region 573 is echoed as center 2/573. The next call without the parameters shows that no
		// center is left over.
		assertEquals("2/573", client.get(ECHO + "?action=center&CenterType=regionid&CenterValue=573"));
		assertEquals("none", client.get(ECHO + "?action=center"));
	}

	@Test
	void refusesAPathOfMoreThanOneSegmentAndANonAction() throws Exception {
		// A business path of two segments and a class that is not a BaseAction both end in status
		// 500.
		client.get("/appframe/business/so/test?action=save");
		assertEquals(500, client.status);
		client.get("/appframe/business/java.lang.String?action=length");
		assertEquals(500, client.status);
	}

	@Test
	void defaultActionAnswersTheSystemTime() throws Exception {
		long before = System.currentTimeMillis();
		long millis = Long.parseLong(client.get(DEFAULT + "?action=getSysTimeMillis").trim());
		// Allows a minute of difference between the test's clock and the server's.
		assertTrue(Math.abs(millis - before) < 60000, "time " + millis);
		String xml = client.get(DEFAULT + "?action=getSysDateTime");
		assertTrue(xml.contains("<Property name=\"DateTime\">"), xml);
	}

	@Test
	void defaultActionSavesPostedContainersInOneTransactionWithNewIds() throws Exception {
		String row = "<Row><DataContainer bo=\"com.ai.frame.attach.SysAttach\">%s<Att name=\"FILE_NAME\">%s</Att>"
				+ "</DataContainer></Row>";
		// Neither row carries ATTACH_ID, so each gets a new id; the distinct count of 2 shows the
		// two ids differ.
		String saved = client.call(DEFAULT + "?action=saveByXmlHTTP", "<DataContainerList>"
				+ String.format(row, "", "web-a.txt") + String.format(row, "", "web-b.txt") + "</DataContainerList>",
				"text/xml");
		assertEquals(HttpUtil.getXmlDeclare() + "<Info>保存正确</Info>", saved);
		assertEquals("2", query("SELECT COUNT(DISTINCT ATTACH_ID) FROM SYS_ATTACH WHERE FILE_NAME LIKE 'web-_.txt'"));
		String same = String.format(row, "<Att name=\"ATTACH_ID\">90001</Att>", "web-c.txt");
		// Both rows carry ATTACH_ID 90001, so the save fails. A count of 0 for web-c.txt shows the
		// first row was rolled back along with the second.
		String failed = client.call(DEFAULT + "?action=saveByXmlHTTP", "<DataContainerList>" + same + same
				+ "</DataContainerList>", "text/xml");
		assertTrue(failed.contains("<Error>保存失败"), failed);
		assertEquals("0", query("SELECT COUNT(*) FROM SYS_ATTACH WHERE FILE_NAME = 'web-c.txt'"));
	}

	/**
	 * Reads the first column of the first row in a transaction of its own, which is committed even
	 * when the query throws.
	 */
	private static String query(String sql) throws Exception {
		Session s = ServiceManager.getSession();
		s.startTransaction();
		try (Statement st = s.getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		} finally {
			s.commitTransaction();
		}
	}
}
