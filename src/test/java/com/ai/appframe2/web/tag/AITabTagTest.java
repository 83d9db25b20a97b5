/*
 * Fetches the example JSP as clerk and checks the AITab tag's output. It expects the horizontal
 * tab container, the home item with a blank source marked as current, no item guarded by an
 * operator permission, and the tab script included exactly once.
 */
package com.ai.appframe2.web.tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AITabTagTest {
	@Test
	void rendersTheItemsTheUserMaySeeThroughTheTemplate() throws Exception {
		String page = TagPages.fetch("/tags/example.jsp", null);
		assertTrue(page.contains("<div id=\"tabs\" class=\"aitab\" tabtype=\"H\""), page);
		assertTrue(page.contains("tabid=\"home\" src=\"about:blank\""));
		assertTrue(page.contains("class=\"aitab_current\">首页</span>"));
		// mo/operator set and no signed-in user with that permission: the item is left out
		assertFalse(page.contains("tabid=\"admin\""));
		assertEquals(2, page.split("/webframe/tag/aitab.js").length, "the tab script once");
	}
}
