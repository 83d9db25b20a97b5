/*
 * Fetches the example JSP as clerk, cuts out the staffForm form and checks how the auto-form tag
 * renders example.Staff. Fields are laid out two to a row, STAFF_ID is disabled, the select starts
 * with an empty option, and MARRIED and REMARKS render as a checkbox and a textarea.
 */
package com.ai.appframe2.web.tag;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DBAutoFormImplTest {
	@Test
	void rendersTheSetThroughTheDefaultTemplate() throws Exception {
		String page = TagPages.fetch("/tags/example.jsp", null);
		int start = page.indexOf("<form id=\"staffForm\"");
		assertTrue(start > 0, page);
		// The cut ends at the first </form> after the start, so only this form is checked.
		String form = page.substring(start, page.indexOf("</form>", start));
		assertTrue(form.contains("setname=\"example.Staff\""));
		// two fields a row, sized from TypeCollection.type, STAFF_ID read-only
		assertTrue(form.contains("<tr><td><label for=\"STAFF_ID\">编号</label></td><td colspan=\"1\"><input type='text' id='STAFF_ID' name='STAFF_ID' disabled style='width:150px;height:20px'/></td>"), form);
		assertTrue(form.contains("<select id='SEX' name='SEX' style='width:154px;height:20px'><option value='' selected></option><option value='1'>男</option>"));
		assertTrue(form.contains("</td>\n</tr><tr><td><label for=\"SEX\">"), "a new row after two fields");
		assertTrue(form.contains("<input type='checkbox' id='MARRIED' name='MARRIED'/><label for=\"MARRIED\">已婚</label>"));
		assertTrue(form.contains("<textarea id='REMARKS' name='REMARKS' style='width:300px;height:60px'></textarea>"));
	}
}
