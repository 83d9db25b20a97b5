/*
 * Stand-in for the JMX HTML adaptor of the Java Dynamic Management Kit (com.sun.jdmk.comm),
 * which no package registry serves: the management interface of HtmlAdaptorServer.
 */
package com.sun.jdmk.comm;

public interface HtmlAdaptorServerMBean {
	public int getPort();

	public boolean isActive();

	public void start();

	public void stop();
}
