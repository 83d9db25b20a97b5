/*
 * Presents a queue MBean on a remote server as an IQueue. Each getter and setter becomes an invoke
 * of the operation with the same name, using the connection and ObjectName held by the instance.
 * Getters cast the returned object to String or to a wrapper type and unbox it. Setters box
 * primitive arguments into a one-element Object array and pass null as the signature. Every
 * checked or runtime exception, including a ClassCastException or a NullPointerException when an
 * operation returns null for a primitive result, is rethrown wrapped in RuntimeException, so
 * callers of the IQueue methods never see checked exceptions.
 */
package com.ai.monitor;

import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.monitor.trace.ITraceListener;
import com.ai.appframe2.queue.IQueue;

import javax.management.ObjectName;

/**
 * Title: 队列远程监控
 */

class RMIQueue implements IQueue {
    /**
     * Set once by the constructor and never pinged or replaced, so after the remote server goes
     * away every call fails with a RuntimeException.
     */
    private AIRemoteMBeanServer rmiConn = null;
    private ObjectName mbeanName = null;

    public RMIQueue(AIRemoteMBeanServer rmiConn, String name) {
        try {
            this.rmiConn = rmiConn;
            // A malformed name fails here, wrapped in RuntimeException, instead of failing on the
            // first remote call.
            mbeanName = new ObjectName(name);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public int getDealThreadNum() {
        try {
            // The remote result must be an Integer; a null result throws NullPointerException when
            // unboxed, and that exception is wrapped like any other.
            return ( (Integer) rmiConn.invoke(mbeanName, "getDealThreadNum", null, null)).intValue();
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public int getEachFetchNum() {
        try {
            return ( (Integer) rmiConn.invoke(mbeanName, "getEachFetchNum", null, null)).intValue();
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public int getExecuteNum() {
        try {
            return ( (Integer) rmiConn.invoke(mbeanName, "getExecuteNum", null, null)).intValue();
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public String getImplmentClassName() {
        try {
            return (String) rmiConn.invoke(mbeanName, "getImplmentClassName", null, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public long getSleepTime() {
        try {
            // Cast to Long, not Integer, so the remote operation must return a long value.
            return ( (Long) rmiConn.invoke(mbeanName, "getSleepTime", null, null)).longValue();
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public String getTaskTypeName() {
        try {
            return (String) rmiConn.invoke(mbeanName, "getTaskTypeName", null, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public boolean isStart() {
        try {
            // A null result from the remote operation becomes a NullPointerException here, wrapped
            // in RuntimeException.
            return ( (Boolean) rmiConn.invoke(mbeanName, "isStart", null, null)).booleanValue();
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public String getBeanName() {
        try {
            return (String) rmiConn.invoke(mbeanName, "getBeanName", null, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public String getScheduleState() {
        try {
            return (String) rmiConn.invoke(mbeanName, "getScheduleState", null, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public String getScheduleInfo() {
        try {
            return (String) rmiConn.invoke(mbeanName, "getScheduleInfo", null, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public String getDesc() {
        try {
            return (String) rmiConn.invoke(mbeanName, "getDesc", null, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public void setDesc(String desc) {
        try {
            // Any value the remote operation returns is discarded; only a failure reaches the
            // caller.
            rmiConn.invoke(mbeanName, "setDesc", new Object[] {desc}, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public void setTaskTypeName(String taskTypeName) {
        try {
            rmiConn.invoke(mbeanName, "setTaskTypeName", new Object[] {taskTypeName}, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public void setSleepTime(long sleepTime) {
        try {
            // The long is boxed into a Long because invoke carries arguments as an Object array.
            rmiConn.invoke(mbeanName, "setSleepTime", new Object[] {new Long(sleepTime)}, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public void setImplmentClassName(String implmentClassName) {
        try {
            rmiConn.invoke(mbeanName, "setImplmentClassName", new Object[] {implmentClassName},null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public void setExecuteNum(int executeNum) {
        try {
            // The int is boxed into an Integer for the argument array, matching the Integer casts
            // used by the getters.
            rmiConn.invoke(mbeanName, "setExecuteNum", new Object[] {new Integer(executeNum)}, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public void setEachFetchNum(int eachFetchNum) {
        try {
            rmiConn.invoke(mbeanName, "setEachFetchNum", new Object[] {new Integer(eachFetchNum)}, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public void setDealThreadNum(int dealThreadNum) {
        try {
            rmiConn.invoke(mbeanName, "setDealThreadNum", new Object[] {new Integer(dealThreadNum)}, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public String stopSchedule() {
        try {
            // The remote operation's String result is returned unchanged, null included.
            return (String) rmiConn.invoke(mbeanName, "stopSchedule", null, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public String startSchedule() {
        try {
            return (String) rmiConn.invoke(mbeanName, "startSchedule", null, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public void setTrace(boolean trace) {
        try {
            // The boolean is boxed into a Boolean for the argument array.
            rmiConn.invoke(mbeanName, "setTrace", new Object[] {new Boolean(trace)}, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public String getStartTime() {
        try {
            return (String) rmiConn.invoke(mbeanName, "getStartTime", null, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public boolean getTrace() {
        try {
            // Invokes the operation named getTrace, not isTrace, and casts its result to Boolean.
            return ( (Boolean) rmiConn.invoke(mbeanName, "getTrace", null, null)).booleanValue();
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public String getScheduleServerId() {
        try {
            return (String) rmiConn.invoke(mbeanName, "getScheduleServerId", null, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public String getCenterId() {
        try {
            return (String) rmiConn.invoke(mbeanName, "getCenterId", null, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public String getDistrictId() {
        try {
            return (String) rmiConn.invoke(mbeanName, "getDistrictId", null, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public void setCenterId(String centerId) {
        try {
            rmiConn.invoke(mbeanName, "setCenterId", new Object[] {centerId}, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public void setDistrictId(String districtId) {
        try {
            rmiConn.invoke(mbeanName, "setDistrictId", new Object[] {districtId}, null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    /**
     * 轮询对象的属性配置
     * @return String
     */
    public String getProperties() {
    	try{
    		// The property configuration travels as a single String in both directions.
    		return (String)rmiConn.invoke(mbeanName, "getProperties", null, null);
    	}catch(Exception e){
    		throw new RuntimeException(e);
    	}
    }
    /**
     * 设置轮询对象的属性配置
     * @param param String
     */
    public void setProperties(String param) {
    	try{
    		// The whole configuration string replaces whatever the remote queue holds; this class
    		// does no merging.
    		rmiConn.invoke(mbeanName, "setProperties", new Object[] {param}, null);
    	}catch(Exception e){
    		throw new RuntimeException(e);
    	}
    }
	/* (非 Javadoc)
	 * @see com.ai.appframe2.queue.IQueue#addTraceListener(com.ai.appframe2.monitor.trace.ITraceListener)
	 */
	public boolean addTraceListener(ITraceListener listener) {
		// Always throws and never uses the listener, so a trace listener cannot be attached to a
		// remote queue through this class.
		throw new RuntimeException("addTraceListener不支持远程调用");
	}

}
