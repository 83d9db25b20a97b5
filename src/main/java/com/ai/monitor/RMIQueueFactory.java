/*
 * Supplies IQueue objects for one server. A null or blank RMI URL selects the queues of this JVM
 * through QueueModuleInitial, while any other URL wraps the matching remote MBeans in RMIQueue
 * objects, using the connection from RMIClientManager. createNewQueue invokes the operation of
 * that name on the MBean named QueueModuleInitial.name, either locally or remotely.
 */
package com.ai.monitor;

import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.queue.IQueue;
import com.ai.appframe2.queue.QueueModuleInitial;

import javax.management.ObjectName;

public class RMIQueueFactory {
    public RMIQueueFactory() {
    }

    public static void main(String[] args) throws Exception{
        IQueue[] list=RMIQueueFactory.getInstances("rmi://localhost:7777/qh");
        for (int i=0;i<list.length;i++){
            System.out.println(list[i].getTaskTypeName()+" -- "+list[i].getScheduleServerId());
        }
    }
    public static IQueue getInstance(String rmiUrl,String queueName){
        if (rmiUrl==null||rmiUrl.trim().length()==0){
            return QueueModuleInitial.getQueue(queueName);
        }
        // getMBeanServer throws IllegalArgumentException for a URL missing from the server list.
        return new RMIQueue(RMIClientManager.getMBeanServer(rmiUrl),queueName);
    }

    public static String createNewQueue(String rmiUrl,String taskTypeName,String aCenterId){
        try{
            if (rmiUrl==null||rmiUrl.trim().length()==0){
                return (String) MBeanManager.getMBeanServer().invoke(new ObjectName(QueueModuleInitial.name), "createNewQueue", new Object[]{taskTypeName, aCenterId}, null);
            }
            return (String)RMIClientManager.getMBeanServer(rmiUrl).invoke(new ObjectName(QueueModuleInitial.name), "createNewQueue", new Object[]{taskTypeName, aCenterId}, null);
        }catch(Exception ex){
            // On failure the exception is rethrown unchecked, so callers never receive an error
            // message in place of the result.
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    public static IQueue[] getInstances(String rmiUrl) throws Exception{
        if (rmiUrl==null||rmiUrl.trim().length()==0){
            return QueueModuleInitial.getQueues();
        }
        AIRemoteMBeanServer rmiConn=RMIClientManager.getMBeanServer(rmiUrl);
        // The pattern matches every MBean in the AppframeQueue domain, whatever its key properties
        // are.
        ObjectName find=new ObjectName("AppframeQueue:*");
        // queryNames returns a set, so the order of queues is unspecified, and no match gives an
        // empty array.
        ObjectName[] names=(ObjectName[])rmiConn.queryNames(find,null).toArray(new ObjectName[0]);
        RMIQueue[] result=new RMIQueue[names.length];
        for (int i=0;i<names.length;i++){
            // Every RMIQueue created here shares the single connection rmiConn.
            result[i]=new RMIQueue(rmiConn,names[i].toString());
        }
        return result;
    }
}
