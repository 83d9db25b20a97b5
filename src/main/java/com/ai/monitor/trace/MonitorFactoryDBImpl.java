/*
 * Converts each raw monitoring record from the framework into a MonitorDataPostStruct and hands it
 * to MonitorDataSaveTask. That class only queues the record, and its timer writes it to the
 * database later. Client fields are copied only when client info is present. Call id, parent call
 * id, times, statement, arguments, server IP, data type, handle type and exception come from the
 * record and its call info.
 */
package com.ai.monitor.trace;

import com.ai.appframe2.monitor.CallManager;
import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;
import com.ai.appframe2.monitor.poster.MonitorPostFactory;
import com.ai.monitor.trace.dbpersistence.MonitorDataSaveTask;

public class MonitorFactoryDBImpl implements MonitorPostFactory
{
    public MonitorFactoryDBImpl()
    {
    }


    public void postRecordData(MonitorDataRawStruct[] datas) throws Exception
    {
        // The try wraps the whole loop, so an exception on one record prints its stack trace and
        // the remaining records of the array are not queued; nothing reaches the caller despite
        // the throws clause.
        try
        {
            for (int i = 0; i < datas.length; i++)
            {
                MonitorDataRawStruct data = (MonitorDataRawStruct) datas[i];
                // A fresh struct per record; when client info is null its log PK, user IP,
                // operator, organization and UI ids are simply left unset.
                MonitorDataPostStruct postData = new MonitorDataPostStruct();

                //把MonitorDataRawStruct转换成MonitorDataPostStruct
                if (data.getClientInfo() != null)
                {
                    postData.setLogPK(data.getClientInfo().getCallPK());
                    postData.setUserIp(data.getClientInfo().getClientIP());
                    postData.setOpid(data.getClientInfo().getOpId());
                    postData.setOrgid(data.getClientInfo().getOrgId());
                    postData.setUiid(data.getClientInfo().getUiid());
                }

                postData.setCallId(data.getCallInfo().getCallid());
                // The server id comes from CallManager's partition id for this process, not from
                // the record itself.
                postData.setServerID(CallManager.getPartionId());

                // A call with no parent is stored with parent call id -1, which is how a row with
                // no caller appears in the PARENT_CALLID column.
                if (data.getCallInfo().getParent() != null)
                    postData.setParentCallId(data.getCallInfo().getParent().getCallid());
                else
                    postData.setParentCallId(-1);

                postData.setStartTime(data.getStartTime());
                postData.setEndTime(data.getFinishTime());
                postData.setStatement(data.getCallInfo().getStatement());
                postData.setStatementPara(data.getArgs());
                postData.setServerIP(data.getCallInfo().getServerIP());
                postData.setDataType(data.getCallInfo().getMonitorDataType());
                postData.setHandleType(data.getHandleType());
                postData.setException(data.getException());
                //调用持久化服务
                MonitorDataSaveTask.saveMonitorData(postData);
            }
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }

    }
}
