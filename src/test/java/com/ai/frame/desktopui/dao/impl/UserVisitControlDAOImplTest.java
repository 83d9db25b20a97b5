/*
 * Tests the desktop and recent-function data service, fetched by its service id. Icons are saved
 * per domain and user, then renamed and deleted. Recent visits are upserted per menu and read back
 * newest first. A signed-in user is set in SessionManager before each test and cleared after it.
 * The helpers build icon beans and sort query results by text, so the assertions do not depend on
 * row order.
 */
package com.ai.frame.desktopui.dao.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.ai.appframe2.service.ServiceFactory;
import com.ai.frame.desktopui.bo.SysUserDesktopBean;
import com.ai.frame.desktopui.bo.SysUserRecentFuncBean;
import com.ai.frame.desktopui.dao.interfaces.IUserVisitControlDAO;
import com.ai.frame.desktopui.ivalues.ISysUserDesktopValue;
import com.ai.frame.desktopui.ivalues.ISysUserRecentFuncValue;

import com.ai.appframe2.common.SessionManager;
import com.ai.frame.loginmgr.local.LocalUserInfoImpl;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A user's desktop icons and recent functions through the service
 * com.ai.frame.desktopui.dao.UserVisitControlDAO on the shipped H2 database.
 */
class UserVisitControlDAOImplTest {

	static IUserVisitControlDAO dao() throws Exception {
		return (IUserVisitControlDAO) ServiceFactory.getService("com.ai.frame.desktopui.dao.UserVisitControlDAO");
	}

	/** The signed-in operator, whom the saves of desktop icons record. */
	@BeforeEach
	void signIn() throws Exception {
		LocalUserInfoImpl user = new LocalUserInfoImpl();
		// The same id as the user the test's icons are saved for.
		user.setID(501);
		user.setOrgId(1);
		SessionManager.setUser(user);
	}

	@AfterEach
	void signOut() {
		// Cleared so that later tests do not run as this operator.
		SessionManager.setUser(null);
	}

	static SysUserDesktopBean icon(long user, long func, String text) throws Exception {
		SysUserDesktopBean b = new SysUserDesktopBean();
		b.setUserId(user);
		b.setFuncId(func);
		b.setDispText(text);
		return b;
	}

	static String[] texts(ISysUserDesktopValue[] values) {
		String[] s = new String[values.length];
		for (int i = 0; i < s.length; i++) {
			s[i] = ((SysUserDesktopBean) values[i]).getDispText();
		}
		// Sorted so the comparison is independent of the order in which the service returns rows.
		Arrays.sort(s);
		return s;
	}

	@Test
	void desktopIconsSavedRenamedDeleted() throws Exception {
		IUserVisitControlDAO dao = dao();
		// Domain 7. Saving fills in state, domain id and a picture id for each icon, as checked
		// below.
		dao.saveUserDesktop(7, new SysUserDesktopBean[] { icon(501, 11, "Mail"), icon(501, 12, "Tasks") });
		ISysUserDesktopValue[] icons = dao.getUserDesktopValues(7, 501);
		assertArrayEquals(new String[] { "Mail", "Tasks" }, texts(icons));
		// After sorting only the texts, icons[0] is not known to be Mail, so only fields that all
		// icons share are checked on it.
		SysUserDesktopBean first = (SysUserDesktopBean) icons[0];
		assertEquals(1, first.getState());
		assertEquals(7, first.getDomainId());
		assertNotEquals(first.getDeskPictId(), ((SysUserDesktopBean) icons[1]).getDeskPictId());
		// Icons belong to one domain: the same user has none in domain 8.
		assertEquals(0, dao.getUserDesktopValues(8, 501).length);

		dao.renamePicName(7, 501, 12, "Todo");
		icons = dao.getUserDesktopValues(7, 501);
		assertArrayEquals(new String[] { "Mail", "Todo" }, texts(icons));

		for (ISysUserDesktopValue v : icons) {
			if (((SysUserDesktopBean) v).getFuncId() == 11) {
				// Only marks the bean. The removal reaches the table when the array is passed to
				// saveUserDesktop again.
				v.delete();
			}
		}
		dao.saveUserDesktop(7, icons);
		assertArrayEquals(new String[] { "Todo" }, texts(dao.getUserDesktopValues(7, 501)));
	}

	/** A second visit of a menu updates its row and restamps it, so it lists first. */
	@Test
	void recentFunctionUpsert() throws Exception {
		IUserVisitControlDAO dao = dao();
		dao.updateUserRecentFunc(7, 502, 101, "Orders", "/orders");
		// The pauses keep the visit timestamps apart, so ordering by time is well defined.
		Thread.sleep(20);
		dao.updateUserRecentFunc(7, 502, 102, "Bills", "/bills");
		Thread.sleep(20);
		dao.updateUserRecentFunc(7, 502, 101, "Orders2", "/orders2");

		// The arguments run user, domain, count, unlike updateUserRecentFunc, which takes the
		// domain first.
		ISysUserRecentFuncValue[] recent = dao.getUserRecentFuncValues(502, 7, 10);
		// Menu 101 was visited twice but keeps a single row, updated in place.
		assertEquals(2, recent.length);
		SysUserRecentFuncBean newest = (SysUserRecentFuncBean) recent[0];
		assertEquals(101, newest.getMenuId());
		assertEquals("Orders2", newest.getMenuName());
		assertEquals("/orders2", newest.getUrlAddr());
		assertEquals(102, ((SysUserRecentFuncBean) recent[1]).getMenuId());

		// The number asked for counts from the newest, whatever order the rows were stored in.
		Thread.sleep(20);
		dao.updateUserRecentFunc(7, 502, 102, "Bills", "/bills");
		recent = dao.getUserRecentFuncValues(502, 7, 1);
		assertEquals(1, recent.length);
		// Menu 102 was revisited last, so a count of 1 returns it alone.
		assertEquals(102, ((SysUserRecentFuncBean) recent[0]).getMenuId());
	}
}
