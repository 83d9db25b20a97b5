package com.ai.appframe2.web.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The auto form tag: its attributes are the setters of DBAutoFormImpl (formid, setname,
 * templatename, colNum, templateEchoClassName), which renders the form at start tag.
 */
public class DBAutoFormTag extends TagSupport implements DynamicAttributes {
	private DBAutoFormImpl form = new DBAutoFormImpl();

	public void setDynamicAttribute(String uri, String name, Object value) throws JspException {
		DBGridTag.setProperty(form, name, value);
	}

	public int doStartTag() throws JspException {
		JSHelper.processJS(pageContext, (javax.servlet.http.HttpServletRequest) pageContext.getRequest(), "DBForm_Tag_Js");
		return form.doStartTag(pageContext);
	}

	public int doEndTag() throws JspException {
		try {
			return form.doEndTag(pageContext);
		} finally {
			form = new DBAutoFormImpl();
		}
	}
}
