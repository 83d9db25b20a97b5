/*
 * Declares the console's view of a task queue: worker thread count, fetch and execute batch sizes,
 * sleep time, task class and type, placement by center and district, and schedule control.
 * startSchedule and stopSchedule return a String rather than void. addTraceListener attaches a
 * trace listener and reports the outcome as a boolean.
 */
package com.ai.appframe2.queue;

import com.ai.appframe2.monitor.trace.ITraceListener;

/**
 * One task queue as the console sees it: the local Queue MBean or its remote view RMIQueue.
 */
public interface IQueue {
	/**
	 * getDealThreadNum, getEachFetchNum and getExecuteNum each pair with an int setter, so the
	 * console can both read and change them.
	 */
	public int getDealThreadNum();

	public int getEachFetchNum();

	public int getExecuteNum();

	public String getImplmentClassName();

	public long getSleepTime();

	public String getTaskTypeName();

	public boolean isStart();

	public String getBeanName();

	public String getScheduleState();

	public String getScheduleInfo();

	public String getDesc();

	public void setDesc(String desc);

	public void setTaskTypeName(String taskTypeName);

	public void setSleepTime(long sleepTime);

	public void setImplmentClassName(String implmentClassName);

	public void setExecuteNum(int executeNum);

	public void setEachFetchNum(int eachFetchNum);

	public void setDealThreadNum(int dealThreadNum);

	public String stopSchedule();

	public String startSchedule();

	public void setTrace(boolean trace);

	public String getStartTime();

	public boolean getTrace();

	public String getScheduleServerId();

	public String getCenterId();

	public String getDistrictId();

	public void setCenterId(String centerId);

	public void setDistrictId(String districtId);

	/**
	 * The queue's properties as "name,type,value,ref;...".
	 */
	public String getProperties();

	public void setProperties(String param);

	public boolean addTraceListener(ITraceListener listener);
}
