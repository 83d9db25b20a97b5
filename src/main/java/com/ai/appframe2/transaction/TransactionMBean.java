/*
 * Exposes transaction monitoring over JMX: the constructor registers the instance under a fixed
 * name, and the dynamic MBean info publishes the count of unclosed transactions as read-only and
 * the trace flag as read-write. Static helpers list open transactions and force rollbacks through
 * the current session, but they are not declared as MBean operations.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.monitor.MonitorItem;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;

public class TransactionMBean extends AIMBeanBase {
    public static String S_MBEAN_NAME = "Appframe:name=Transaction";
    
    public TransactionMBean(){
        MBeanManager.registerMBean(S_MBEAN_NAME,this);
    }

    /**
     * 获得未关闭连接数量
     * @return int
     */
    public int getTransactionnum(){
        return AITransactionManager.getLeavTransaction();
    }
    
    /**
     * 强制回滚指定的未关闭事务，返回每个事务的处理结果
     * @param unCloseTrans String[]
     */
    public static String[] forceRollbackTransaction(String[] unCloseTrans) throws Exception{
        // Returns one result string per input, in the same order; an empty entry is reported
        // without a call, and each failure is caught so the remaining entries still run.
        String[] result = new String[unCloseTrans.length];
        for(int i=0;i<unCloseTrans.length;i++){
            if(unCloseTrans[i].equals("")){
                result[i]="没有事务信息";
            }else{
                try{
                    ServiceManager.getSession().forceRollbackTransaction(unCloseTrans[i]);
                    result[i] = unCloseTrans[i]+" : 成功";
                }catch(Throwable ex){
                    result[i] = unCloseTrans[i]+" : 失败:"+ex.getMessage();
                }
            }
        }
        return result;
    }

    /**
     * 获得当前打开的事务
     */
    public static MonitorItem[] getOpenTransaction() throws
        Exception {
        return ServiceManager.getSession().getOpenTransaction();
    }

    public void setTrace(boolean isTrace) {
        // Switches the manager's trace flag, which decides whether begin, commit and rollback
        // print their trace lines.
        AITransactionManager.getTrancManager().setTrace(isTrace);
    }

    public boolean getTrace() {
        return AITransactionManager.isTrace();
    }

    protected void buildDynamicMBeanInfo() {
        MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[]{
            new MBeanAttributeInfo("transactionnum","int","未关闭连接数量",true,false,false),
            new MBeanAttributeInfo("trace","boolean","是否跟踪",true,true,false)
        };
        // Left empty, so JMX clients see only the two attributes.
        MBeanOperationInfo[] dOperations = new MBeanOperationInfo[]{
        };
        dMBeanInfo = new MBeanInfo(getClass().getName(),"事务管理",dAttributes,null,dOperations,null);

    }
}
