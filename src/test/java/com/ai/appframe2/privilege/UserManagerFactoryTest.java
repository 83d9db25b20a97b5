/*
 * Runs against the test web server that AppframeServerTest provides. One test logs guest in, finds
 * that session among the online users over JMX, forces a logout by serial id and checks that it is
 * gone. The other checks the structure of admin's menu XML.
 */
package com.ai.appframe2.privilege;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.web.AppframeServerTest;
import com.ai.appframe2.web.WebTestServer;

import java.util.Arrays;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

/** Online users through the MBean Appframe:name=UserManager, and the user's menu XML. */
public class UserManagerFactoryTest extends AppframeServerTest {

	@Test
	void listsOnlineUsersAndForcesALogout() throws Exception {
		server.client().login("/appframe", "guest", "guest");
		MBeanServer mbs = MBeanManager.getMBeanServer();
		ObjectName name = new ObjectName(UserManagerFactory.S_MBEAN_NAME);
		UserInfoInterface[] users = (UserInfoInterface[]) mbs.invoke(name, "getOnlineUsers", null, null);
		UserInfoInterface guest = Arrays.stream(users).filter(u -> "guest".equals(u.getCode())).findFirst().get();
		// The signature array names the parameter type so that the MBean server can pick the
		// forceLogoutUser operation.
		mbs.invoke(name, "forceLogoutUser", new Object[] { guest.getSerialID() }, new String[] { "java.lang.String" });
		assertFalse(Arrays.asList(UserManagerFactory.getOnlineUsers()).stream()
				.anyMatch(u -> u.getSerialID().equals(guest.getSerialID())));
	}

	@Test
	void buildsTheMenuXmlOfAUser() throws Exception {
		String xml = UserManagerFactory.getUserManager().getUserMenuXml("admin", null, 1);
		assertTrue(xml.startsWith("<menu id1=\"1\""), xml);
		int system = xml.indexOf("caption=\"System\"");
		int monitor = xml.indexOf("caption=\"Monitor\"");
		int users = xml.indexOf("caption=\"Online users\"");
		// Captions must come in the order System, Monitor, Online users.
		assertTrue(system > 0 && system < monitor && monitor < users, xml);
		// Arguments are written as p elements, each followed by a newline.
		assertTrue(xml.contains("<args><p n=\"tab\">1</p>\n<p n=\"mode\">view</p>\n</args>"), xml);
		// Four closing menu tags mean four menu elements in all, root included.
		assertEquals(4, xml.split("</menu>", -1).length - 1);
	}
}
