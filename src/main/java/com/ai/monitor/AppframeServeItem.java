package com.ai.monitor;

import java.io.Serializable;

/**
 * One monitored server of the server list (AIRootConfig.getServerInfo()): its name and the
 * URLs of its JMX RMI connector and HTML adaptor. The host name is the server's name: the
 * console names its local server item that way.
 */
public class AppframeServeItem implements Serializable {
	private String name;
	private String jmxRmlUrl;
	private String jmxHttpUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHostName() {
		return name;
	}

	public void setHostName(String hostName) {
		this.name = hostName;
	}

	public String getJmxRmlUrl() {
		return jmxRmlUrl;
	}

	public void setJmxRmlUrl(String jmxRmlUrl) {
		this.jmxRmlUrl = jmxRmlUrl;
	}

	public String getJmxHttpUrl() {
		return jmxHttpUrl;
	}

	public void setJmxHttpUrl(String jmxHttpUrl) {
		this.jmxHttpUrl = jmxHttpUrl;
	}

	public String toString() {
		return name + "(" + jmxRmlUrl + ")";
	}
}
