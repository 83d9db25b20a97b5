/*
 * Base for transaction implementations: it holds the TransactionStatus that the manager binds and
 * hands out one connection per data source name, cached in that status, so repeated requests
 * within a transaction share it. suspend and resume copy the service manager's done code and
 * operation date into the status and back.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class BaseTransaction implements AIUserTransaction
{
    protected TransactionStatus m_status;
    /**
     * Holds 3000 (1000L * 3); protected and static, so subclasses read the one shared value.
     */
    protected static long warnTimeLong = 1000L * 3;

    public void setTransactionStatus(TransactionStatus status)
    {
        m_status = status;
    }

    public TransactionStatus getTransactionStatus()
    {
        return m_status;
    }

    protected abstract boolean isXATransaction();

    public Connection getConnection(String sourceName) throws SQLException
    {
        // Cache lookup keyed by the name as passed; on a miss a new wrapped connection with
        // auto-commit off is stored, so later calls with the same name return that same object.
        Connection conn = (Connection) m_status.m_conn.get(sourceName);
        if (conn == null)
        {
            conn = DBConnection.wrap(m_status.m_dataSourceFactory
                    .getConnection(sourceName), this, sourceName);
            if (conn.getAutoCommit() == true)
            {
                conn.setAutoCommit(false);
            }
            m_status.m_conn.put(sourceName, conn);
        }
        else if (conn.isClosed() && AITransactionManager.isTrace())
        {
            AITransactionManager.printTraceInfo("连接的状态异常:" + this.toString()
                    + ":sourceName = " + sourceName + ":" + conn.toString()
                    + ":sts=" + conn.isClosed());
        }
        return conn;
    }

    public static String getCallPath(Throwable t)
    {
        if (t == null)
            return "";
        StringBuffer sb = new StringBuffer();
        StackTraceElement se[] = t.getStackTrace();
        for (int i = 0; i < se.length; i++)
        {
            sb.append(se[i].getClassName()).append(".");
            sb.append(se[i].getMethodName()).append("() ").append(
                    "行数:").append(se[i].getLineNumber()).append("\n");
        }
        return sb.toString();
    }

    public void suspend() throws Exception
    {
        // Only values that are present are saved; an absent one leaves whatever the status already
        // held.
        if (ServiceManager.hasDoneCode())
        {
            m_status.m_doneCode = new Long(ServiceManager.getDoneCode());
        }
        if (ServiceManager.hasOpDateTime())
        {
            m_status.m_doneDate = ServiceManager.getOpDateTime();
        }
    }

    public void resume() throws Exception
    {
        // Writes back whatever the status holds, which is null when nothing was saved at suspend.
        ServiceManager.setDoneCode(m_status.m_doneCode);
        ServiceManager.setOpDateTime(m_status.m_doneDate);
    }
}
