package com.ai.appframe2.service.proxy;

/**
 * A proxy that posts each call to the ServiceServlet of a web context.
 */
public interface ServletProxy extends BaseProxy
{
	public String getContextName();

	public void setContextName(String contextName);
}
