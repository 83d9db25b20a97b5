/*
 * Holds the monitor filter settings and decides whether a raw monitoring record is kept. The four
 * settings live in static fields, so a value set through any instance is seen by every instance.
 */
package com.ai.monitor.trace;

import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;
import com.ai.appframe2.monitor.poster.MonitorFilterFactory;
import com.ai.appframe2.monitor.poster.MonitorFilterFactoryDemoImpl;

public class MonitorFilterFactoryImpl extends MonitorFilterFactoryDemoImpl implements
        MonitorFilterFactory, MonitorParaConfig
{

    /**
     * Static, unsynchronized and null until its setter is called; the same holds for the other
     * three settings.
     */
    private static String monitorServerIP = null;


    private static String monitorClientIP = null;

    private static String monitorPackageName = null;

    private static String monitorOperatorID = null;

    //构造方法

    public MonitorFilterFactoryImpl()
    {
    }

    public String getMonitorClientIP()
    {
        return monitorClientIP;
    }

    public void setMonitorClientIP(String monitorClientIP)
    {
        MonitorFilterFactoryImpl.monitorClientIP = monitorClientIP;
    }

    public String getMonitorOperatorID()
    {
        return monitorOperatorID;
    }

    public void setMonitorOperatorID(String monitorOperatorID)
    {
        MonitorFilterFactoryImpl.monitorOperatorID = monitorOperatorID;
    }

    public String getMonitorPackageName()
    {
        return monitorPackageName;
    }

    public void setMonitorPackageName(String monitorPackageName)
    {
        MonitorFilterFactoryImpl.monitorPackageName = monitorPackageName;
    }

    public String getMonitorServerIP()
    {
        return monitorServerIP;
    }

    public void setMonitorServerIP(String monitorServerIP)
    {
        MonitorFilterFactoryImpl.monitorServerIP = monitorServerIP;
    }

    /**
     * Accepts every record: the argument is never examined and true is returned, so no filtering
     * happens here.
     */
    public boolean judgeMonitorDataValid(MonitorDataRawStruct data)
    {
        return true;
    }

}
