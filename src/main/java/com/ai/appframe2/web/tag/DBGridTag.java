package com.ai.appframe2.web.tag;

import java.lang.reflect.Method;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.TagSupport;


/**
 * The grid tag: its attributes are the setters of DBGridSimpleImpl (tableid, setname,
 * invoke_type, implservice_name, implservice_querymethod, implservice_countmethod, pagesize,
 * conditionname, parametersname, mo, operator, width, height ...), which renders at end tag.
 */
public class DBGridTag extends TagSupport implements DynamicAttributes {
	private DBGridSimpleImpl grid = new DBGridSimpleImpl();

	public void setDynamicAttribute(String uri, String name, Object value) throws JspException {
		setProperty(grid, name, value);
	}

	/** Calls the target's setter of that name (case ignored) taking a String or a boolean. */
	static void setProperty(Object target, String name, Object value) throws JspException {
		Method[] methods = target.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Class[] types = methods[i].getParameterTypes();
			if (methods[i].getName().equalsIgnoreCase("set" + name) && types.length == 1
					&& (types[0] == String.class || types[0] == boolean.class)) {
				String text = value == null ? null : value.toString();
				try {
					methods[i].invoke(target, new Object[] { types[0] == String.class ? (Object) text : Boolean.valueOf(text) });
				} catch (Exception ex) {
					throw new JspException("属性" + name + "设置出错", ex);
				}
				return;
			}
		}
		throw new JspException("没有属性" + name);
	}

	public int doStartTag() throws JspException {
		JSHelper.processJS(pageContext, (javax.servlet.http.HttpServletRequest) pageContext.getRequest(), "DBGrid_Tag_Js");
		grid.setSessionId(pageContext.getSession().getId());
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		try {
			return grid.doEndTag(pageContext);
		} finally {
			grid = new DBGridSimpleImpl();
		}
	}
}
