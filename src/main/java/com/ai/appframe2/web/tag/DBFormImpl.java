package com.ai.appframe2.web.tag;

import com.ai.appframe2.web.HttpUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * Base of the form tags: the form id, its set, and the builder that holds the set and the
 * fields of this form.
 */
public class DBFormImpl {
	private String formid;
	private String setname;
	protected DBFormBuilder builder = new DBFormBuilder();

	/** Loads the set (with the user's permissions applied) into the builder. */
	public int doStartTag(PageContext aPageContext) throws JspException {
		if (setname == null || setname.trim().length() == 0) {
			throw new JspException("dbform的setname属性不能为空");
		}
		try {
			builder.setFieldTypeSetDB(HttpUtil.getAutoFieldTypeSet(aPageContext, setname));
		} catch (Exception ex) {
			throw new JspException(ex.getMessage(), ex);
		}
		return Tag.EVAL_BODY_INCLUDE;
	}

	public int doEndTag(PageContext aPageContext) throws JspException {
		builder.clearData();
		return Tag.EVAL_PAGE;
	}

	public String getFormid() {
		return formid;
	}

	public void setFormid(String formid) {
		this.formid = formid;
	}

	public String getSetname() {
		return setname;
	}

	public void setSetname(String setname) {
		this.setname = setname;
	}
}
