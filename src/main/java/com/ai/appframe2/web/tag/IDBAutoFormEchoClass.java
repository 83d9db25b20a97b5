package com.ai.appframe2.web.tag;

import com.ai.appframe2.set.FieldTypeSetDB;

import javax.servlet.jsp.PageContext;

import org.apache.velocity.VelocityContext;

/**
 * Called by the auto form before its template is merged, to read or change the context.
 */
public interface IDBAutoFormEchoClass {
	public void invokeDBAutoFormEchoMethod(PageContext pageContext, VelocityContext context, FieldTypeSetDB fieldTypeSet)
			throws Exception;
}
