package com.ai.appframe2.web.tag;

import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The grid's page turns and refreshes (/business/com.ai.appframe2.web.tag.DBGridAction?action=
 * turnPage&amp;pageIndex=n, or action=refresh): the body is the grid's TableInfo, then its
 * Condition, as the page keeps them; the answer is the new grid HTML in ROOTINFO.
 */
public class DBGridAction extends BaseAction {
	public void turnPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		DBGridSimpleImpl grid = (DBGridSimpleImpl) DBGridSimpleImpl.getGridFromRequest(request, response);
		response.setContentType(HttpUtil.getXmlContentType());
		grid.turnPage(response.getWriter(), HttpUtil.getAsInt(request, "pageIndex"));
	}

	public void refresh(HttpServletRequest request, HttpServletResponse response) throws Exception {
		DBGridSimpleImpl grid = (DBGridSimpleImpl) DBGridSimpleImpl.getGridFromRequest(request, response);
		response.setContentType(HttpUtil.getXmlContentType());
		grid.refreshPrivate(response.getWriter(), request);
	}
}
