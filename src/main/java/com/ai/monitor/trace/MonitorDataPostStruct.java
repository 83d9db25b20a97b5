/*
 * Carries one traced call as a plain serializable holder: who made it, where it ran, its call and
 * parent call ids, its start and end times, the statement with its parameters, and any exception.
 * Each getter returns its field and each setter stores its value. Nothing is checked or copied.
 */
package com.ai.monitor.trace;

import java.io.Serializable;

/**
 * One call record as MonitorFactoryDBImpl hands it to MonitorDataSaveTask, which writes it to
 * MONITOR_DATA.
 */
public class MonitorDataPostStruct implements Serializable
{
    private String logPK;
    private String userIp;
    private String opid;
    private String orgid;
    private String uiid;
    private long callId;
    /**
     * Together with callId, this links a call to the call that made it. It is a primitive long, so
     * it reads 0 until it is set.
     */
    private long parentCallId;
    private String serverID;
    /**
     * startTime and endTime are primitive longs that stay 0 when unset. This class fixes no unit
     * for them.
     */
    private long startTime;
    private long endTime;
    private String statement;
    /**
     * Held as an Object array, whereas IMonitorDataValue.setStatementPara takes a String, so these
     * parameters need turning into text before they reach a stored row.
     */
    private Object[] statementPara;
    private String serverIP;
    private String dataType;
    private String handleType;
    /**
     * Serializing this struct also serializes the exception and each statementPara element. Any of
     * them that is not serializable makes the whole write throw NotSerializableException.
     */
    private Throwable exception;

    public String getLogPK()
    {
        return logPK;
    }

    public void setLogPK(String logPK)
    {
        this.logPK = logPK;
    }

    public String getUserIp()
    {
        return userIp;
    }

    public void setUserIp(String userIp)
    {
        this.userIp = userIp;
    }

    public String getOpid()
    {
        return opid;
    }

    public void setOpid(String opid)
    {
        this.opid = opid;
    }

    public String getOrgid()
    {
        return orgid;
    }

    public void setOrgid(String orgid)
    {
        this.orgid = orgid;
    }

    public String getUiid()
    {
        return uiid;
    }

    public void setUiid(String uiid)
    {
        this.uiid = uiid;
    }

    public long getCallId()
    {
        return callId;
    }

    public void setCallId(long callId)
    {
        this.callId = callId;
    }

    public long getParentCallId()
    {
        return parentCallId;
    }

    public void setParentCallId(long parentCallId)
    {
        this.parentCallId = parentCallId;
    }

    public String getServerID()
    {
        return serverID;
    }

    public void setServerID(String serverID)
    {
        this.serverID = serverID;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public String getStatement()
    {
        return statement;
    }

    public void setStatement(String statement)
    {
        this.statement = statement;
    }

    public Object[] getStatementPara()
    {
        return statementPara;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through
     * getStatementPara.
     */
    public void setStatementPara(Object[] statementPara)
    {
        this.statementPara = statementPara;
    }

    public String getServerIP()
    {
        return serverIP;
    }

    public void setServerIP(String serverIP)
    {
        this.serverIP = serverIP;
    }

    public String getDataType()
    {
        return dataType;
    }

    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }

    public String getHandleType()
    {
        return handleType;
    }

    public void setHandleType(String handleType)
    {
        this.handleType = handleType;
    }

    public Throwable getException()
    {
        return exception;
    }

    public void setException(Throwable exception)
    {
        this.exception = exception;
    }
}
