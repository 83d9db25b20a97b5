/*
 * Adapts a remote StatManager MBean to the IStatManagerFactoryRemote interface, so callers can use
 * remote statistics the same way as local ones. getInstance returns the local StatManagerFactory
 * instance for a null or blank URL. For any other URL it wraps the MBean server connection from
 * RMIClientManager. Each method forwards to the MBean operation of the same name through invoke,
 * boxing primitive arguments and unboxing Boolean results, and rethrows any exception as an
 * unchecked RuntimeException.
 */
package com.ai.monitor.stat;

import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.monitor.stat.IStatManagerFactoryRemote;
import com.ai.appframe2.monitor.stat.StatItem;
import com.ai.appframe2.monitor.stat.StatManagerFactory;
import com.ai.monitor.RMIClientManager;

import javax.management.ObjectName;

/* 
 * 功能　 　：连续远程监控方法
 */

public class RMIStatManagerFactory implements IStatManagerFactoryRemote
{
    /**
     * The connection that every forwarded call goes through; it is set once in the constructor.
     */
    private AIRemoteMBeanServer rmiConn = null;
    /**
     * A fixed MBean name, so all calls target the same StatManager on the connected server.
     */
    private ObjectName mbeanName = null;

    public static IStatManagerFactoryRemote getInstance(String aRmiUrl)
    {
    	// A whitespace-only URL counts as empty, e.g. "  " reads local statistics.
    	if(aRmiUrl == null || aRmiUrl.trim().length() == 0)
    	{
    		return StatManagerFactory.getInstance();
    	}
        // A new wrapper is made on each call; no instances are cached here.
        return new RMIStatManagerFactory(RMIClientManager.getMBeanServer(aRmiUrl));
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private RMIStatManagerFactory(AIRemoteMBeanServer aRmiConn)
    {
        try
        {
            rmiConn = aRmiConn;
            mbeanName = new ObjectName("Appframe:name=StatManager");
        }
        catch(Exception ex)
        {
            // ObjectName's checked exception is turned unchecked, so getInstance needs no throws
            // clause.
            throw new RuntimeException(ex);
        }
    }

    public String[] getStatNames()
    {
        try
        {
            // Null parameter and signature arrays are passed for this operation, which takes no
            // arguments.
            return (String[]) rmiConn.invoke(mbeanName,"getStatNames", null, null);
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public StatItem[] getLastStatItems(String aStatName, int aNum)
    {
        try
        {
            // The count is boxed as an Integer to match the remote operation's int parameter.
            return (StatItem[]) rmiConn.invoke(mbeanName,
                "getLastStatItems", new Object[] {aStatName, new Integer(aNum)}, null);
        }
        catch(Exception ex)
        {
            // Connection and MBean failures reach callers unchecked, as in every method here.
            throw new RuntimeException(ex);
        }
    }

    public boolean startStat(String name)
    {
        try
        {
            // The remote result is cast to Boolean and unboxed for the caller.
            return ((Boolean) rmiConn.invoke(mbeanName,
                "startStat", new Object[]{name}, null)).booleanValue();
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public boolean stopStat(String name)
    {
        try
        {
            return ((Boolean) rmiConn.invoke(mbeanName,
                "stopStat", new Object[]{name}, null)).booleanValue();
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public boolean setCapacity(String name, int aCapacity)
    {
        try
        {
            return ((Boolean) rmiConn.invoke(mbeanName,
                "setCapacity", new Object[]{name, new Integer(aCapacity)}, null)).booleanValue();
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public boolean setPeriod(String name, long aPeriod)
    {
        try
        {
            // The period is boxed as a Long; StatAction passes it here in milliseconds.
            return ((Boolean) rmiConn.invoke(mbeanName,
                "setPeriod", new Object[]{name, new Long(aPeriod)}, null)).booleanValue();
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public void setIsPersistent(boolean aIsPersistent)
    {
        try
        {
            rmiConn.invoke(mbeanName,
                "setIsPersistent", new Object[]{new Boolean(aIsPersistent)}, null);
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public boolean getIsPersistent()
    {
        try
        {
            return ((Boolean) rmiConn.invoke(mbeanName,
                "getIsPersistent", new Object[0], null)).booleanValue();
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public void setDefaultPeriod(long aPeriod)
    {
        try
        {
            rmiConn.invoke(mbeanName,
                "setDefaultPeriod", new Object[]{new Long(aPeriod)}, null);
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public void setDefaultPersistentPeriod(long aPeriod)
    {
        try
        {
            rmiConn.invoke(mbeanName,
                "setDefaultPersistentPeriod", new Object[]{new Long(aPeriod)}, null);
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
