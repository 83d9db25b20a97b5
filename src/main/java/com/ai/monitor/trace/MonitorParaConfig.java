package com.ai.monitor.trace;

/**
 * The settings a monitor filter is given: which server, client, package and operator to watch.
 */
public interface MonitorParaConfig
{
    public String getMonitorServerIP();

    public void setMonitorServerIP(String monitorServerIP);

    public String getMonitorClientIP();

    public void setMonitorClientIP(String monitorClientIP);

    public String getMonitorPackageName();

    public void setMonitorPackageName(String monitorPackageName);

    public String getMonitorOperatorID();

    public void setMonitorOperatorID(String monitorOperatorID);
}
