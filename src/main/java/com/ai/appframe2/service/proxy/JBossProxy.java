package com.ai.appframe2.service.proxy;

/**
 * A proxy that sends each call through a JBoss Remoting client; the context name is the locator.
 */
public interface JBossProxy extends BaseProxy
{
	public String getContextName();

	public void setContextName(String contextName);
}
