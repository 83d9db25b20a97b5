/*
 * Lists or rolls back open transactions through the transaction MBean. When the RMI URL is null or
 * blank, both methods call TransactionMBean's static methods in this JVM. Otherwise they invoke
 * the operation of the same name on the MBean registered under S_MBEAN_NAME, through the remote
 * server that RMIClientManager returns for that URL. Open transactions come back as MonitorItem
 * arrays and are turned into DataContainer rows with formatted start times.
 */
package com.ai.monitor.transaction;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.monitor.MonitorItem;
import com.ai.appframe2.transaction.TransactionMBean;
import com.ai.appframe2.util.StringUtils;
import com.ai.monitor.RMIClientManager;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.management.ObjectName;

public class RMITransactionMonitorFactory {

	/**
	 * 回滚事务
	 * 
	 * @param connid
	 *            otherid;otherid
	 * @return
	 */
	public static String[] forceRollbackTransaction(String rmiUrl,
			String connid)throws Exception, RemoteException {
		// The id list is split on ";" into the ids to roll back; a null split result returns an
		// empty array without contacting any server.
		String[] unCloseTrans = StringUtils.splitString(connid, ";");
		if (unCloseTrans == null)
			return new String[0];
		String[] result = null;
		if (rmiUrl == null || rmiUrl.trim().length() == 0) {
			result = TransactionMBean.forceRollbackTransaction(unCloseTrans);
		} else {
			AIRemoteMBeanServer rmiConn = RMIClientManager.getMBeanServer(rmiUrl);
				ObjectName mbeanName = new ObjectName(
						TransactionMBean.S_MBEAN_NAME);
				// The whole id array is passed as the single operation argument, with a null
				// signature.
				result = (String[]) rmiConn.invoke(mbeanName,
						"forceRollbackTransaction",
						new Object[] { unCloseTrans }, null);
		}
		return (String[]) result;
	}

	/**
	 * 获取未关闭事务列表
	 * 
	 * @return
	 */
	public static DataContainerInterface[] getOpenTransaction(String rmiUrl)throws Exception, RemoteException {
		MonitorItem[] items = null;
		if (rmiUrl == null || rmiUrl.trim().length() == 0) {
			items = TransactionMBean.getOpenTransaction();
		} else {
				AIRemoteMBeanServer rmiConn = RMIClientManager.getMBeanServer(rmiUrl);
				ObjectName mbeanName = new ObjectName(
				TransactionMBean.S_MBEAN_NAME);
				items = (MonitorItem[]) rmiConn.invoke(mbeanName,
						"getOpenTransaction", null, null);
		}
		// No items from either source gives an empty row array rather than null.
		if (items == null)
			return new DataContainer[0];
		DataContainer[] dcs = new DataContainer[items.length];
		for (int i = 0; i < items.length; i++) {
			DataContainer dataContainer = new DataContainer();
			// Each row gets three keys: ID from the statement, Start_Date as formatted text, and
			// Subtense_Addr from the item's address.
			dataContainer.set("ID", items[i].m_statement);
			Date date = new Date();
			// The start time is treated as epoch milliseconds and formatted in the default time
			// zone; a new formatter is built for each row.
			date.setTime(items[i].m_startTime);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dataContainer.set("Start_Date", formatter.format(date));
			dataContainer.set("Subtense_Addr", items[i].m_addr);
			dcs[i] = dataContainer;
		}
		return dcs;
	}
}
