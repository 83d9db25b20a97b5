/*
 * Tests the simple grid on the example JSP, which lists rows from example.service.StaffQuery two
 * to a page, filtered by NAME. The three rows make two pages. The first page keeps its table info
 * and condition in hidden textareas, and posting them to DBGridAction turnPage renders another
 * page.
 */
package com.ai.appframe2.web.tag;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;

import org.junit.jupiter.api.Test;

class DBGridSimpleImplTest {
	/**
	 * Cuts from the grid's parent div to the next form on the page; a null name sends no NAME
	 * filter.
	 */
	private static String grid(String name) throws Exception {
		String page = TagPages.fetch("/tags/example.jsp" + (name == null ? "" : "?NAME=" + URLEncoder.encode(name, "UTF-8")), null);
		int start = page.indexOf("id='TableRowSet_ParentDiv_staffGrid'");
		assertTrue(start > 0, page);
		return page.substring(start, page.indexOf("<form", start));
	}

	@Test
	void rendersTheFirstPageOfAServiceMethodWithTableAndConditionInfo() throws Exception {
		String grid = grid(null);
		assertTrue(grid.contains("<th fieldname='NAME'>姓名</th>"), grid);
		assertTrue(grid.contains("<th fieldname='MARRIED' style='display:none'>已婚</th>"));
		assertTrue(grid.contains("<td fieldname='NAME'>张三</td>"));
		assertTrue(grid.contains("<td fieldname='NAME'>李四</td>"));
		assertFalse(grid.contains("王五"), "page 2 is not rendered");
		assertTrue(grid.contains("currpage='1' pagecount='2' rowcount='3'"));
		assertTrue(grid.contains("<textarea style='display:none' id='TableTagInfo_staffGrid'"));
		assertTrue(grid.contains("invoke_name='example.service.StaffQuery'"));
		assertTrue(grid.contains("pagesize='2'"));
		assertTrue(grid.contains("<col fieldname='MARRIED' visible='false' />"));
		assertTrue(grid.contains("<textarea style='display:none' id='TableTagCondition_staffGrid'><Condition>"));
	}

	@Test
	void pagingBounds() throws Exception {
		// One row matches, so there is a single page and no table info is written. With no match,
		// the grid still reports page 1 of 1 with 0 rows.
		String one = grid("王");
		assertTrue(one.contains("<td fieldname='NAME'>王五</td>"), one);
		assertTrue(one.contains("pagecount='1' rowcount='1'"));
		assertFalse(one.contains("TableTagInfo_"), "one page: no table info kept");
		String none = grid("nobody");
		assertTrue(none.contains("currpage='1' pagecount='1' rowcount='0'"), none);
		assertFalse(none.contains("<td"));
	}

	@Test
	void turnsToTheLastPageAtMost() throws Exception {
		String grid = grid(null);
		String info = grid.substring(grid.indexOf("<TableInfo"), grid.indexOf("</TableInfo>") + 13);
		String condition = grid.substring(grid.indexOf("<Condition>"), grid.indexOf("</Condition>") + 13);
		// Page index 5 is past the two pages, so the last page comes back, wrapped in ROOTINFO
		// CDATA.
		String page = TagPages.fetch("/business/com.ai.appframe2.web.tag.DBGridAction?action=turnPage&pageIndex=5", info + condition);
		assertTrue(page.startsWith("<ROOTINFO><![CDATA[<table id='TableRowSet_staffGrid'"), page);
		assertTrue(page.contains("<td fieldname='NAME'>王五</td>"));
		assertFalse(page.contains("张三"));
		assertTrue(page.contains("currpage='2' pagecount='2' rowcount='3'"));
	}

	@Test
	void turnsPagesOfTheFilteredRows() throws Exception {
		String grid = grid(null);
		String info = grid.substring(grid.indexOf("<TableInfo"), grid.indexOf("</TableInfo>") + 13);
		// The posted condition filters down to one row, so page index 2 falls back to page 1 of 1.
		String page = TagPages.fetch("/business/com.ai.appframe2.web.tag.DBGridAction?action=turnPage&pageIndex=2",
				info + "<Condition>\n<con key='NAME' value='王' />\n</Condition>\n");
		assertTrue(page.contains("<td fieldname='NAME'>王五</td>"), page);
		assertTrue(page.contains("currpage='1' pagecount='1' rowcount='1'"));
	}
}
