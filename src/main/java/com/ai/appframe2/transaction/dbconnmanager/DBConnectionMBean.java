/*
 * Publishes database connection state through a JMX dynamic MBean that registers itself under
 * S_MBEAN_NAME when it is constructed. Attribute reads and writes go to static methods of
 * DBConnection, so every instance reports the same process-wide figures. buildDynamicMBeanInfo
 * declares the three attributes clients see and declares no operations. The isTestConnectionStatus
 * flag is a static field, so all instances share it.
 */
package com.ai.appframe2.transaction.dbconnmanager;

import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.monitor.MonitorItem;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;

public class DBConnectionMBean extends AIMBeanBase {

    public DBConnectionMBean() {
        super();

        // Registration runs after super() returns, and every new instance registers under the same
        // fixed name.
        MBeanManager.registerMBean(S_MBEAN_NAME, this);
    }
    
    //未关闭连接数量
    public int getConnectnum() {
        return DBConnection.getLeavConnection();
    }

    public static MonitorItem[] getOpenConnection(){
        return DBConnection.getOpenConnection();
    }

    //强制关闭连接
    public static String[] forceCloseConnection(String[] onlineConns,boolean bCloseTransitionConn){
    	
        // Entry i of the result reports on onlineConns[i]. The array and its entries must be
        // non-null.
        String[] result = new String[onlineConns.length];
        for(int i =0;i<onlineConns.length;i++)
        {
        	// An empty entry gets a "no connection info" message, and no close is attempted for
        	// it.
        	if(onlineConns[i].equals(""))
        		result[i]="没有连接信息";
        	else
        		try {
					DBConnection.forceCloseConnection(onlineConns[i],bCloseTransitionConn);
					result[i] = onlineConns[i]+" : 成功";
				} catch (Throwable ex) {
					// Any Throwable is caught per entry, so one failed close does not stop the
					// rest. For example, ["a", ""] with a successful close gives ["a : 成功",
					// "没有连接信息"].
					result[i] = onlineConns[i]+" : 失败:"+ex.getMessage();
				}
        }
        
        return result;
        
    }

    public void setTrace(boolean isTrace) {
        // The setter goes through the manager returned by DBConnection.getTrancManager(), while
        // getTrace reads DBConnection.isTrace().
        DBConnection.getTrancManager().setTrace(isTrace);
    }

    public boolean getTrace() {
        return DBConnection.isTrace();
    }
    
    
    
	public static String S_MBEAN_NAME = "Appframe:name=DBConnection";
	
	private static boolean isTestConnectionStatus = false;
	

    protected void buildDynamicMBeanInfo() {
        // isTestConnectionStatus and trace are readable and writable, connectnum is read-only, and
        // none of the three is flagged as an "is" getter.
        MBeanAttributeInfo[] dAttributes = {
        		new MBeanAttributeInfo("isTestConnectionStatus", "boolean",
                       "是否检查连接状态",
                       true, true, false),
            new MBeanAttributeInfo("trace", "boolean",
                                   "是否跟踪",
                                   true, true, false),
            new MBeanAttributeInfo("connectnum", "int",
                                   "未关闭连接数量",
                                   true, false, false)
        };
        MBeanOperationInfo[] dOperations = new MBeanOperationInfo[] {
                
        };

        dMBeanInfo = new MBeanInfo(getClass().getName(),
                                   "连接管理",
                                   dAttributes,
                                   null,
                                   dOperations,
                                   null);
    }

	public boolean isIsTestConnectionStatus() {
		return isTestConnectionStatus;
	}

	public void setIsTestConnectionStatus(boolean isTestConnectionStatus) {
		DBConnectionMBean.isTestConnectionStatus = isTestConnectionStatus;
	}

	
	
}
