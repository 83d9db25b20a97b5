/*
 * Renders the example JSP's trees as clerk, then asks DBTreeServlet for a node's children using
 * the pk that the page writes into the tree's div. Children are served only to the session that
 * rendered the tree, and only until clearobj removes it.
 */
package com.ai.appframe2.web.tag;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class DBTreeServletTest {
	/**
	 * Later servlet calls pass this pk to name the tree built for the rendering session.
	 */
	private static String pk(String page, String treeId) {
		Matcher m = Pattern.compile("<div id='" + treeId + "' isDBTree='true' pk='(\\d+)'").matcher(page);
		assertTrue(m.find(), page);
		return m.group(1);
	}

	/**
	 * Asks for the children of a level-1 node, passing the parent's value and user object and its
	 * last-node flags joined by |||.
	 */
	private static String getChild(String pk, String value, String userObj) throws Exception {
		return TagPages.fetch("/DBTreeServlet?action=getchild&pk=" + pk + "&parentnodeid=t_0&parentlevel=1&parentislastnode="
				+ URLEncoder.encode("true|||false", "UTF-8") + "&parentval=" + value + "&parentuserobj=" + userObj, null);
	}

	@Test
	void rendersTheRootsAndServesChildrenUntilCleared() throws Exception {
		String page = TagPages.fetch("/tags/example.jsp", null);
		// common tree: the used static nodes under root 0 of tree 1000
		assertTrue(page.contains("text='服务器监控'"));
		assertTrue(page.contains("text='运行统计'"));
		assertFalse(page.contains("停用结点"));
		// query tree: the rows of example.service.impl.StaffQueryImpl under its root
		assertTrue(page.contains("value='2' text='李四'"));

		String pk = pk(page, "menuTree");
		String children = getChild(pk, "1", "1000");
		assertTrue(children.contains("<DATA><![CDATA[<div nodeid='t_0_0' level='2' value='11' text='服务器' userobj='3001'"), children);
		assertTrue(children.contains("text='调度服务器'"));
		// A child's flags are its parent's with its own appended, so this child adds true to
		// true|||false.
		assertTrue(children.contains("islastnode='true|||false|||true'"));
		assertTrue(children.endsWith("]]></DATA><FLAG>SUCCESS</FLAG></DBTreeData>"));

		String none = getChild(pk, "99", "1000");
		assertTrue(none.contains("<DATA><![CDATA[]]></DATA><FLAG>SUCCESS</FLAG>"), none);

		// another session is not given this session's tree
		Map own = TagPages.newSession();
		try {
			assertTrue(getChild(pk, "1", "1000").contains("<FLAG>N</FLAG>"));
		} finally {
			TagPages.useSession(own);
		}

		TagPages.fetch("/DBTreeServlet?action=clearobj&pks=" + pk + ";", null);
		assertTrue(getChild(pk, "1", "1000").contains("<FLAG>N</FLAG>"));
	}
}
