/*
 * Exposes a getter and a setter for each column of one stored call record: caller details, server
 * IP, call and parent call ids, statement text and parameters, and the start, end and execution
 * times.
 */
package com.ai.monitor.trace.dbpersistence;

import com.ai.appframe2.common.DataStructInterface;

/**
 * The values of one com.ai.monitor.trace.dbpersistence.MonitorData row.
 */
public interface IMonitorDataValue extends DataStructInterface {
  public void setUserIp(String value);
  public String getUserIp();
  public void setProcessType(String value);
  public String getProcessType();
  public void setEndtime(String value);
  public String getEndtime();
  /**
   * opid and orgid are longs here but Strings in MonitorDataPostStruct, while the times are
   * Strings here but longs there, so each value changes type on its way into a row.
   */
  public void setOpid(long value);
  public long getOpid();
  public void setServerIp(String value);
  public String getServerIp();
  public void setOrgid(long value);
  public long getOrgid();
  public void setStarttime(String value);
  public String getStarttime();
  public void setLogpk(String value);
  public String getLogpk();
  public void setStatementString(String value);
  public String getStatementString();
  public void setUiid(String value);
  public String getUiid();
  public void setExectime(String value);
  public String getExectime();
  public void setStatementPara(String value);
  public String getStatementPara();
  public void setCallid(long value);
  public long getCallid();
  public void setId(long value);
  public long getId();
  public void setParentCallid(long value);
  public long getParentCallid();
}
