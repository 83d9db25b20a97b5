/*
 * Serves a monitoring web front end with tree-shaped data: server lists read from the server-info
 * XML, with the local server always first; a flattened, sorted property tree of every queue
 * scheduler, read over RMI from a remote QueueManager MBean; lazily expanded statistics trees read
 * from AppframeStatInfoDB; and log levels, either local or remote. The queue actions (create,
 * start, stop, reset) are direct MBean invocations through RMIClientManager. Each statistics node
 * stores a childNodeParam query string, and its qryType value tells getStatInfo or getStatOppInfo
 * which helper answers the next expansion. The class keeps no instance fields, so every call works
 * only from its arguments.
 */
package com.ai.monitor.server.impl;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.monitor.LogLevelSetter;
import com.ai.appframe2.queue.IQueue;
import com.ai.appframe2.util.SortTreeNode;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.util.tree.ITreeNodeValue;
import com.ai.appframe2.util.tree.impl.TreeNodeBean;
import com.ai.appframe2.web.datamodel.CommonTreeModel;
import com.ai.monitor.RMIClientManager;
import com.ai.monitor.RMIQueueFactory;
import com.ai.monitor.server.interfaces.IServerMonitor;
import com.ai.monitor.stat.db.AppframeStatInfoDB;
import com.ai.monitor.stat.db.IAppframeStatValue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ObjectName;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.dom4j.Element;

public class ServerMonitorImpl 
implements IServerMonitor{
    private static final Log log = Util.getLogger(ServerMonitorImpl.class);
    public static final String MB_NAME_WORKFLOW = "Appframe:name=workflow";
    /**
     * ObjectName string of the remote queue manager; getQueueScheduleInfo reads its attributes and
     * createNewQueue invokes an operation on it.
     */
    public static final String MB_NAME_QUEUE = "Appframe:name=QueueManager";
    
    /**
     * Key in the request map whose value picks the drill-down level; the next four constants are
     * its possible values and are also written into child node parameters.
     */
    private static final String QRY_TYPE = "qryType";
    private static final String QRY_TYPE_STATTYPE = "statType";
    private static final String QRY_TYPE_STATNAME = "statName";
    private static final String QRY_TYPE_PARENT = "parent";
    private static final String QRY_TYPE_CHILD = "child";
    /**
     * childNodeType tag given to nodes of the getStatInfo tree (walking toward children); the next
     * constant tags nodes of the getStatOppInfo tree (walking toward parents).
     */
    private static final String STAT_NODE_TYPE = "3101";
    private static final String STAT_OPP_NODE_TYPE = "3102";
    
    /**
     * 取得当前Jmx连接和其他Server的Jmx连接信息(URL)
     */
    public ITreeNodeValue[] getServerUrlInfo(HashMap map) throws Exception {
        // The local node is built before the config is read so it can be returned at index 0 on
        // every path: missing config, parse failure or success.
        ITreeNodeValue[] nodeValues = new TreeNodeBean[0];
        ITreeNodeValue localNode = new TreeNodeBean();
        localNode.setNodeId("1");
        localNode.setNodeName("localhost");
        localNode.setWebUrl(MBeanManager.getInstance().getJmxHttpUrl());
        try{
            // A null stream means no server-info configuration exists, so only the local node is
            // returned.
            InputStream in = AIRootConfig.getServerInfo();
            if(in==null){
                nodeValues = new TreeNodeBean[1];
                nodeValues[0] = localNode;
                return nodeValues;
            }
            Element root;
            // The finally block closes the stream whether parsing succeeds or throws; a parse
            // error then reaches the outer catch.
            try {
                root = XmlUtil.parseXml(in);
            } finally {
                in.close();
            }
            List l = root.elements("server");
            List tmp = new ArrayList();
            for (int i = 0; i < l.size(); i++) {
                Element e = (Element)l.get(i);
                String server = e.attributeValue("servername");
                String httpUrl = e.attributeValue("httpurl");
                // A server entry without a name or an HTTP URL is skipped rather than stored, so
                // the node ids assigned later stay contiguous.
                if(StringUtils.isBlank(server) || StringUtils.isBlank(httpUrl)){
                    continue;
                }
                String[] url = {server,httpUrl};
                tmp.add(url);
            }
            // One extra slot for the local node; for example 3 server elements with one blank URL
            // give 2 entries, an array of 3 and ids "1", "2", "3".
            nodeValues = new TreeNodeBean[tmp.size()+1];
            nodeValues[0] = localNode;
            String[][] array = (String[][]) tmp.toArray(new String[0][]);
            for (int i = 0; i < tmp.size(); i++) {
               int index = i+1;
               nodeValues[index] = new TreeNodeBean();
               nodeValues[index].setNodeId(String.valueOf(index));
               nodeValues[index].setNodeName(array[i][0]);
               nodeValues[index].setWebUrl(array[i][1]);
            }       
        } catch(Exception e) {
            // Any failure while reading the config is logged and yields just the local node, so
            // this method does not rethrow despite its throws clause.
            nodeValues = new TreeNodeBean[1];
            nodeValues[0] = localNode;
            log.error(e.getMessage(), e);
        }
        return nodeValues;
    }
        
    /**
     * 取得所有的Queue调度服务器
     */
    public ITreeNodeValue[] getScheduleUrlInfo(HashMap map) throws Exception {
        ITreeNodeValue[] nodeValues = new TreeNodeBean[0];
        ITreeNodeValue localNode = new TreeNodeBean();
        localNode.setNodeId("1");
        localNode.setNodeName("localhost");
        // The local node links to the schedule page with an empty rmiurl parameter; remote nodes
        // get the same page with their configured RMI URL appended as it is.
        localNode.setWebUrl("/monitor/server/ScheduleInfo.jsp?rmiurl=");
        try{
            InputStream in = AIRootConfig.getServerInfo();
            // As in getServerUrlInfo, missing config, a blank name or URL, and any exception all
            // reduce the result to the local node plus whichever valid entries were read.
            if(in==null){
                nodeValues = new TreeNodeBean[1];
                nodeValues[0] = localNode;
                return nodeValues;
            }
            Element root;
            try {
                root = XmlUtil.parseXml(in);
            } finally {
                in.close();
            }
            List l = root.elements("server");
            List tmp = new ArrayList();
            for (int i = 0; i < l.size(); i++) {
                Element e = (Element)l.get(i);
                String server = e.attributeValue("servername");
                String rmiUrl = e.attributeValue("rmiurl");
                if(StringUtils.isBlank(server) || StringUtils.isBlank(rmiUrl)){
                    continue;
                }
                String[] url = {server,rmiUrl};
                tmp.add(url);
            }
            nodeValues = new TreeNodeBean[tmp.size()+1];
            nodeValues[0] = localNode;
            String[][] array = (String[][]) tmp.toArray(new String[0][]);
            for (int i = 0; i < tmp.size(); i++) {
               int index = i+1;
               nodeValues[index] = new TreeNodeBean();
               nodeValues[index].setNodeId(String.valueOf(index));
               nodeValues[index].setNodeName(array[i][0]);
               // Only the RMI URL differs per node; the schedule page receives it and passes it
               // back to getQueueScheduleInfo.
               nodeValues[index].setWebUrl("/monitor/server/ScheduleInfo.jsp?rmiurl="+array[i][1]);
            }       
        } catch(Exception e) {
            nodeValues = new TreeNodeBean[1];
            nodeValues[0] = localNode;
            log.error(e.getMessage(), e);
        }
        return nodeValues;
    }
    
    public ServerInfoBean[] getQueueScheduleInfo(String rmiUrl) throws Exception {
        
        // A null MBeanInfo means the remote server has no queue manager, and an empty array is
        // returned without listing queues.
        MBeanInfo queueManager = RMIClientManager.getMBeanInfo(rmiUrl,
                MB_NAME_QUEUE);
        if(queueManager==null){
            return new ServerInfoBean[0];
        }
        MBeanAttributeInfo[] attrs = queueManager.getAttributes();
        IQueue[] queues = RMIQueueFactory.getInstances(rmiUrl);
        // Must equal the number of rows written per queue: one parent row (seq 0) plus fifteen
        // property rows (seq 1 to 15). Adding a row without raising this value makes it overwrite
        // the next queue's parent, or overrun the array for the last queue.
        int items = 16;//每个队列Queue预留的节点数
        // Size = root + one row per manager attribute + a block of 16 per queue; for example 2
        // attributes and 3 queues give 1 + 2 + 48 = 51 rows.
        ServerInfoBean[] beans = new ServerInfoBean[1+attrs.length+queues.length*items];
        long rootId = 0;
        //根节点
        beans[0] = new ServerInfoBean();
        beans[0].setName("queue");
        beans[0].setType("");
        beans[0].setAccess("");
        beans[0].setQueueId("");
        // The root has id 1 and parent 0; attribute rows and queue parent rows hang under it.
        beans[0].setId(1);
        beans[0].setParentId(rootId);
        
        //临时的属性节点
        for (int i = 0; i < attrs.length; i++) {
            beans[i+1] = new ServerInfoBean();
            beans[i+1].setName(attrs[i].getDescription());
            beans[i+1].setType(attrs[i].getType());
            beans[i+1].setValue(String.valueOf(
                    RMIClientManager.getAttribute(rmiUrl,MB_NAME_QUEUE,attrs[i].getName())));
            beans[i+1].setQueueId("");
            beans[i+1].setAccess("");
            // Attribute ids start in the hundred block after the last queue's children. With 3
            // queues the queue ids are 2, 3 and 4, their children 201-215, 301-315 and 401-415,
            // and the attributes 500, 501 and so on, so no ids collide.
            beans[i+1].setId((queues.length+2)*100L+i);
            beans[i+1].setParentId(1);
        }
        //每个队列
        rootId = 1;
        for (int i = 0; i < queues.length; i++) {
            // Start of this queue's block; with 2 attributes the queue at i = 1 starts at index 1
            // + 2 + 16 = 19.
            int index = 1+attrs.length+i*items;
            long id = i+2;
            // Property rows get ids childId + seq, for example 301 to 315 for the queue with id 3,
            // and carry the queue id as their parent.
            long childId = id*100;
            String queueId = queues[i].getBeanName();
            int seq = 0;
            //父节点
            beans[index+seq] = new ServerInfoBean();
            beans[index+seq].setName(queueId);
            StringBuffer sb = new StringBuffer();
            // For a queue's parent row the type field holds button markup rather than a type name:
            // a modify button calling reset on the page, then either a stop or a start button.
            sb.append("<input type=\"button\" value=\"修  改\" class=\"AIButtonClass\" onClick=\"reset('").append(queueId).append("')\"/>&nbsp;&nbsp");
            // The stop button appears only when the state text equals the literal "启动" (started);
            // any other state gets the start button.
            if(queues[i].getScheduleState().equals("启动")){//启动的时候显示停止按钮
                sb.append("<input type=\"button\" value=\"停  止\" class=\"AIButtonClass\" onClick=\"stop('").append(queueId).append("')\"/>");
            }else{
                sb.append("<input type=\"button\" value=\"启  动\" class=\"AIButtonClass\" onClick=\"startSchedule('").append(queueId).append("')\"/>");
            }
            beans[index+seq].setType(sb.toString());
            beans[index+seq].setAccess("");
            // queueId holds the queue's MBean name, which the page later sends back as beanName to
            // startQueue, stopQueue and reset.
            beans[index+seq].setQueueId(queueId);
            beans[index+seq].setId(id);
            beans[index+seq].setParentId(rootId);
            //名称
            seq++;
            beans[index+seq] = new ServerInfoBean();
            beans[index+seq].setName("队列名称");
            beans[index+seq].setValue(queues[i].getScheduleServerId());
            beans[index+seq].setType("java.lang.String");
            // Access "否" marks a read-only row and "是" an editable one; editable rows also set
            // setMethod, the MBean operation name that reset invokes with the new value.
            beans[index+seq].setAccess("否");
            beans[index+seq].setQueueId(queueId);
            beans[index+seq].setParentId(id);
            beans[index+seq].setId(childId+seq);

            //任务类型
            seq++;
            beans[index+seq] = new ServerInfoBean();
            beans[index+seq].setName("任务类型");
            beans[index+seq].setValue(queues[i].getTaskTypeName());
            beans[index+seq].setType("java.lang.String");
            beans[index+seq].setAccess("否");
            beans[index+seq].setQueueId(queueId);
            beans[index+seq].setParentId(id);
            beans[index+seq].setId(childId+seq);

            //描述:可修改
            seq++;
            beans[index+seq] = new ServerInfoBean();
            beans[index+seq].setName("队列说明");
            beans[index+seq].setValue(queues[i].getDesc());
            beans[index+seq].setType("java.lang.String");
            beans[index+seq].setAccess("是");
            // The operation name set here must match an operation on the queue MBean, because
            // reset passes it through unchanged.
            beans[index+seq].setSetMethod("setDesc");
            beans[index+seq].setQueueId(queueId);
            beans[index+seq].setParentId(id);
            beans[index+seq].setId(childId+seq);

            //启动时间
            seq++;
            beans[index+seq] = new ServerInfoBean();
            beans[index+seq].setName("启动时间");
            beans[index+seq].setValue(queues[i].getStartTime());
            beans[index+seq].setType("java.lang.String");
            beans[index+seq].setAccess("否");
            beans[index+seq].setQueueId(queueId);
            beans[index+seq].setParentId(id);
            beans[index+seq].setId(childId+seq);

            //调度信息 
            seq++;
            beans[index+seq] = new ServerInfoBean();
            beans[index+seq].setName("处理信息");
            beans[index+seq].setValue(queues[i].getScheduleInfo());
            beans[index+seq].setType("java.lang.String");
            beans[index+seq].setAccess("否");
            beans[index+seq].setQueueId(queueId);
            beans[index+seq].setParentId(id);
            beans[index+seq].setId(childId+seq);

            //处理线程数
            seq++;
            beans[index+seq] = new ServerInfoBean();
            beans[index+seq].setName("处理线程数");
            beans[index+seq].setValue(String.valueOf(queues[i].getDealThreadNum()));
            beans[index+seq].setType("int");
            beans[index+seq].setAccess("是");
            // The type column tells the page what kind of value to collect for setDealThreadNum;
            // reset itself forwards the parameter without converting it.
            beans[index+seq].setSetMethod("setDealThreadNum");
            beans[index+seq].setQueueId(queueId);
            beans[index+seq].setParentId(id);
            beans[index+seq].setId(childId+seq);

            //每次取数据数量 
            seq++;
            beans[index+seq] = new ServerInfoBean();
            beans[index+seq].setName("每次取的数据数");
            beans[index+seq].setValue(String.valueOf(queues[i].getEachFetchNum()));
            beans[index+seq].setType("int");
            beans[index+seq].setAccess("是");
            beans[index+seq].setSetMethod("setEachFetchNum");
            beans[index+seq].setQueueId(queueId);
            beans[index+seq].setParentId(id);
            beans[index+seq].setId(childId+seq);

            //每次处理数据数量
            seq++;
            beans[index+seq] = new ServerInfoBean();
            beans[index+seq].setName("每次处理数据数");
            beans[index+seq].setValue(String.valueOf(queues[i].getExecuteNum()));
            beans[index+seq].setType("int");
            beans[index+seq].setAccess("是");
            beans[index+seq].setSetMethod("setExecuteNum");
            beans[index+seq].setQueueId(queueId);
            beans[index+seq].setParentId(id);
            beans[index+seq].setId(childId+seq);

            //休眠时间
            seq++;
            beans[index+seq] = new ServerInfoBean();
            beans[index+seq].setName("休眠时间");
            beans[index+seq].setValue(String.valueOf(queues[i].getSleepTime()));
            beans[index+seq].setType("long");
            beans[index+seq].setAccess("是");
            beans[index+seq].setSetMethod("setSleepTime");
            beans[index+seq].setQueueId(queueId);
            beans[index+seq].setParentId(id);
            beans[index+seq].setId(childId+seq);

            //调度状态
            seq++;
            beans[index+seq] = new ServerInfoBean();
            beans[index+seq].setName("调度状态");
            beans[index+seq].setValue(queues[i].getScheduleState());
            beans[index+seq].setType("java.lang.String");
            beans[index+seq].setAccess("否");
            beans[index+seq].setQueueId(queueId);
            beans[index+seq].setParentId(id);
            beans[index+seq].setId(childId+seq);

            //是否打印调度信息的设置
            seq++;
            beans[index + seq] = new ServerInfoBean();
            beans[index + seq].setName("是否打印调度信息");
            // The boolean is shown as "true" or "false" through String.valueOf.
            beans[index + seq].setValue(String.valueOf(queues[i].getTrace()));
            beans[index + seq].setType("boolean");
            beans[index + seq].setAccess("是");
            beans[index + seq].setSetMethod("setTrace");
            beans[index + seq].setQueueId(queueId);
            beans[index + seq].setParentId(id);
            beans[index + seq].setId(childId+seq);

            seq++;
            beans[index + seq] = new ServerInfoBean();
            beans[index + seq].setName("中心编号");
            beans[index + seq].setValue(queues[i].getCenterId());
            beans[index + seq].setType("java.lang.String");
            beans[index + seq].setAccess("是");
            beans[index + seq].setSetMethod("setCenterId");
            beans[index + seq].setQueueId(queueId);
            beans[index + seq].setParentId(id);
            beans[index + seq].setId(childId+seq);

            seq++;
            beans[index + seq] = new ServerInfoBean();
            beans[index + seq].setName("区域编号");
            // The district id is converted with String.valueOf and labelled as a String type, like
            // the center id row before it.
            beans[index + seq].setValue(String.valueOf(queues[i].getDistrictId()));
            beans[index + seq].setType("java.lang.String");
            beans[index + seq].setAccess("是");
            beans[index + seq].setSetMethod("setDistrictId");
            beans[index + seq].setQueueId(queueId);
            beans[index + seq].setParentId(id);
            beans[index + seq].setId(childId+seq);

            seq++;
            beans[index + seq] = new ServerInfoBean();
            beans[index + seq].setName("实现类");
            beans[index + seq].setValue(queues[i].getImplmentClassName());
            beans[index + seq].setType("java.lang.String");
            beans[index + seq].setAccess("是");
            beans[index + seq].setSetMethod("setImplmentClassName");
            beans[index + seq].setQueueId(queueId);
            beans[index + seq].setParentId(id);
            beans[index + seq].setId(childId+seq);
    
            seq++;
            beans[index + seq] = new ServerInfoBean();
            beans[index + seq].setName("扫描参数");
            // The properties text is editable as a single string through setProperties.
            beans[index + seq].setValue(queues[i].getProperties());
            beans[index + seq].setType("java.lang.String");
            beans[index + seq].setAccess("是");
            beans[index + seq].setSetMethod("setProperties");
            beans[index + seq].setQueueId(queueId);
            beans[index + seq].setParentId(id);
            beans[index + seq].setId(childId+seq);
        }
        //排序结果
        beans = (ServerInfoBean[]) SortTreeNode.buildTree(beans).toArrayOfData(new ServerInfoBean[0]);
        return beans;
    }

    public void createNewQueue(String rmi, String taskType) throws Exception {
       // Invokes the manager's createNewQueue operation with the task type and an empty string as
       // its two arguments, passing a null signature.
       RMIClientManager.invokeMBean(rmi, MB_NAME_QUEUE, "createNewQueue",new Object[] {
                taskType, "" }, null);
    }
    
    /**
     * 启动队列
     */
    public void startQueue(String rmi, String beanName) throws Exception {
        // beanName is used directly as the target ObjectName, so it must be a queue MBean name
        // such as the queueId values from getQueueScheduleInfo.
        RMIClientManager.invokeMBean(rmi, beanName,"startSchedule",null,null);
    }
    
    /**
     * 停止队列
     */
    public void stopQueue(String rmi, String beanName) throws Exception {
        // Invokes stopSchedule with no arguments on the named queue MBean; the button shown by
        // getQueueScheduleInfo switches to start only when the data is reloaded.
        RMIClientManager.invokeMBean(rmi, beanName,"stopSchedule",null,null);
    }

    /**
     * 修改队列值
     */
    public void reset(String rmi, String beanName, String method,
            Object param) throws Exception {
        // method comes from a row's setMethod and param becomes the single argument; the signature
        // is null, so the target operation must be resolvable from the name and value alone.
        RMIClientManager.invokeMBean(rmi, beanName, method, new Object[] {
            param }, null);
    }
    
    
    
/** =========================== 服务器统计 =============================*/    
    public ITreeNodeValue[] getStatInfo(HashMap param) throws Exception {
        // Routes one tree expansion to a helper by qryType: blank for the first load, then
        // statType, statName and child. An unknown qryType returns an empty array, and any
        // exception is logged and rethrown.
        try {
            ITreeNodeValue[] values = new ITreeNodeValue[0];
            String qryType = (String)param.get(QRY_TYPE);
            //客户端初始化获取第1层serverIds
            if(StringUtils.isBlank(qryType)){
                values = getStatServerId(param, STAT_NODE_TYPE);
            //点击serverId,获取StatType
            }else if(qryType.equals(QRY_TYPE_STATTYPE)){
                values = getStatStatType(param, STAT_NODE_TYPE);
            //点击StatType,获取StatName
            }else if(qryType.equals(QRY_TYPE_STATNAME)){
                // QRY_TYPE_CHILD goes into the statName nodes' parameters, so expanding them
                // routes to getStatChild here.
                values = getStatStatName(param, STAT_NODE_TYPE,QRY_TYPE_CHILD);
            //点击StatName,获取其对应的Child
            }else if(qryType.equals(QRY_TYPE_CHILD)){
                values = getStatChild(param);
            }
            return values;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }
    
    /**
     * Same routing as getStatInfo, but statName nodes are built with qryType=parent and tagged
     * with the opposite node type, so expansion walks up through getStatParent.
     */
    public ITreeNodeValue[] getStatOppInfo(HashMap param) throws Exception {
        try {
            ITreeNodeValue[] values = new ITreeNodeValue[0];
            String qryType = (String)param.get(QRY_TYPE);
            //客户端初始化获取第1层serverIds
            if(StringUtils.isBlank(qryType)){
                values = getStatServerId(param, STAT_OPP_NODE_TYPE);
            //点击serverId,获取StatType
            }else if(qryType.equals(QRY_TYPE_STATTYPE)){
                values = getStatStatType(param, STAT_OPP_NODE_TYPE);
            //点击StatType,获取StatName
            }else if(qryType.equals(QRY_TYPE_STATNAME)){
                // QRY_TYPE_PARENT goes into the statName nodes' parameters, so expanding them
                // routes to getStatParent instead of getStatChild.
                values = getStatStatName(param, STAT_OPP_NODE_TYPE,QRY_TYPE_PARENT);
            //点击StatName,获取其对应的Parent
            }else if(qryType.equals(QRY_TYPE_PARENT)){
                values = getStatParent(param);
            }
            return values;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }
    
    /**
     * Lists the distinct server ids that have statistics between startTime and endTime, which are
     * passed to the database as the strings received.
     */
    private ITreeNodeValue[] getStatServerId(HashMap param,String nodeType)throws Exception{
        ITreeNodeValue[] values = new ITreeNodeValue[0];
        AppframeStatInfoDB statService = AppframeStatInfoDB.getInstance();
        String startTime = (String)param.get("startTime");
        String endTime = (String)param.get("endTime");
        IAppframeStatValue[] statValues = statService.getDistinctServerId(startTime,endTime);
        values = new ITreeNodeValue[statValues.length];
        for (int i = 0; i < statValues.length; i++) {
            values[i] = new TreeNodeBean();
            // Every server node gets id "1"; the server id travels as the node name, which
            // getStatStatType reads back through PARENT_NODE_NAME.
            values[i].setNodeId("1");
            values[i].setNodeName(statValues[i].getServerId());
            values[i].setChildNodeType(nodeType);
            values[i].setChildNodeParam("qryType=statType");
        }
        return values;
    }


    /**
     * Second level: the expanded node's name is the server id, and the children are its distinct
     * stat types within the time window.
     */
    private ITreeNodeValue[] getStatStatType(HashMap param, String nodeType)
            throws Exception {
        ITreeNodeValue[] values;
        values = new ITreeNodeValue[0];
        AppframeStatInfoDB statService = AppframeStatInfoDB.getInstance();
        String serverId = (String)param.get(CommonTreeModel.PARENT_NODE_NAME);
        String startTime = (String)param.get("startTime");
        String endTime = (String)param.get("endTime");
        IAppframeStatValue[] statValues = statService.getDistinctStatType(
                serverId, startTime, endTime);
        values = new ITreeNodeValue[statValues.length];
        for (int i = 0; i < statValues.length; i++) {
            values[i] = new TreeNodeBean();
            values[i].setNodeId("2");
            values[i].setNodeName(statValues[i].getStatType());
            values[i].setChildNodeType(nodeType);
            // The next level's parent name will be a stat type, so the server id has to be carried
            // forward as an explicit query parameter.
            String childParam = "qryType=statName&serverId=" + serverId;
            values[i].setChildNodeParam(childParam);
        }
        return values;
    }

    /**
     * Third level, shared by both trees; childQryType decides whether these nodes expand into
     * children or into parents.
     */
    private ITreeNodeValue[] getStatStatName(HashMap param, String nodeType,String childQryType)
            throws Exception {
        ITreeNodeValue[] values;
        values = new ITreeNodeValue[0];
        AppframeStatInfoDB statService = AppframeStatInfoDB.getInstance();
        String serverId = (String)param.get("serverId");
        String statType = (String)param.get(CommonTreeModel.PARENT_NODE_NAME);
        String startTime = (String)param.get("startTime");
        String endTime = (String)param.get("endTime");
        IAppframeStatValue[] statValues = statService.getDistinctStatName(
                serverId, statType, startTime, endTime);
        values = new ITreeNodeValue[statValues.length];
        for (int i = 0; i < statValues.length; i++) {
            values[i] = new TreeNodeBean();
            // The node id is the name's hash code; getStatParent and getStatChild read it back
            // through PARENT_NODE_ID and parse it as a long.
            values[i].setNodeId(String.valueOf(statValues[i].getNameHashCode()));
            // The label is the fetch count, an underscore and the name cut by getShortName, for
            // example "12_" followed by at most 103 characters.
            String nodeName = statValues[i].getFetNum()+"_"+getShortName(statValues[i].getStatName());
            values[i].setNodeName(nodeName);
            values[i].setChildNodeType(nodeType);
            String childParam = "qryType="+childQryType+"&serverId=" + serverId;
            values[i].setChildNodeParam(childParam);
            values[i].setWebUrl("serverId=" + serverId);
        }
        return values;
    }

    /**
     * Each expansion passes the node's own hash as the key, so the parent-direction tree can go on
     * opening parents of parents as deep as the data goes.
     */
    private ITreeNodeValue[] getStatParent(HashMap param) throws Exception{
        ITreeNodeValue[] values;
        values = new ITreeNodeValue[0];
        AppframeStatInfoDB statService = AppframeStatInfoDB.getInstance();
        String serverId = (String)param.get("serverId");
        String nameHash = (String)param.get(CommonTreeModel.PARENT_NODE_ID);
        String startTime = (String)param.get("startTime");
        String endTime = (String)param.get("endTime");
        IAppframeStatValue[] statValues = statService.getDistinctParent(
                serverId, Long.parseLong(nameHash), startTime, endTime);
        values = new ITreeNodeValue[statValues.length];
        for (int i = 0; i < statValues.length; i++) {
            values[i] = new TreeNodeBean();
            values[i].setNodeId(String.valueOf(statValues[i].getParentHashCode()));
            String nodeName = statValues[i].getFetNum()+"_"+getShortName(statValues[i].getParent());
            values[i].setNodeName(nodeName);
            // The type and qryType=parent are fixed here, so every level below a statName in this
            // tree stays in the parent direction.
            values[i].setChildNodeType(STAT_OPP_NODE_TYPE);
            String childParam = "qryType=parent&serverId=" + serverId;
            values[i].setChildNodeParam(childParam);
            values[i].setWebUrl("serverId=" + serverId);
        }
        return values;
    }

    /**
     * Mirror of getStatParent for the child direction: nodes are keyed by the child's name hash
     * and keep expanding with qryType=child.
     */
    private ITreeNodeValue[] getStatChild(HashMap param) throws Exception{
        ITreeNodeValue[] values;
        values = new ITreeNodeValue[0];
        AppframeStatInfoDB statService = AppframeStatInfoDB.getInstance();
        String serverId = (String)param.get("serverId");
        String nameHash = (String)param.get(CommonTreeModel.PARENT_NODE_ID);
        String startTime = (String)param.get("startTime");
        String endTime = (String)param.get("endTime");
        IAppframeStatValue[] statValues = statService.getDistinctChild(serverId,
                Long.parseLong(nameHash), startTime, endTime);
        values = new ITreeNodeValue[statValues.length];
        for (int i = 0; i < statValues.length; i++) {
            values[i] = new TreeNodeBean();
            values[i].setNodeId(String.valueOf(statValues[i].getNameHashCode()));
            String nodeName = statValues[i].getFetNum()+"_"+getShortName(statValues[i].getStatName());
            values[i].setNodeName(nodeName);
            // The fixed type and query string keep every deeper level of this tree in the child
            // direction.
            values[i].setChildNodeType(STAT_NODE_TYPE);
            String childParam = "qryType=child&serverId=" + serverId;
            values[i].setChildNodeParam(childParam);
            values[i].setWebUrl("serverId=" + serverId);
        }
        return values;
    }
    
    /**
     * Limits tree labels: a name longer than 100 characters becomes its first 100 characters plus
     * "...", so a 150-character name becomes 103 characters.
     */
    private String getShortName(String name){
        if(name.length()>100){
            name = (name.substring(0,100))+"...";
        }
        return name;
    }
    
    /**
     * 根据RMIURL获得日志级别,为空时取本地记录的日志级别
     * @param rmi
     * @return
     * @throws Exception
     */
    public DataContainerInterface[] getLogLevels(String rmi)
        throws Exception {
        // A null or whitespace-only RMI URL selects the levels kept by this process's
        // LogLevelSetter.
        if(rmi == null || rmi.trim().length() == 0)
        {//取本地的记录的
            return LogLevelSetter.getInstance().getLogLevelLocal();
        }
        else
        {
            AIRemoteMBeanServer rmiConn
                = RMIClientManager.getMBeanServer(rmi);
            // The remote LogLevelSetter MBean's getLogLevel result is cast to rows of [package,
            // level], and each row becomes a container with LOG_PKG and LOG_LEVEL.
            String[][] infos = (String[][])rmiConn.invoke(
                new ObjectName("Appframe:name=LogLevelSetter"),
                "getLogLevel", new Object[]{}, null);
            DataContainerInterface[] dcs = new DataContainerInterface[infos.length];
            for(int i = 0; i < dcs.length; i++)
            {
                dcs[i] = new DataContainer();
                dcs[i].set("LOG_PKG", infos[i][0]);
                dcs[i].set("LOG_LEVEL", infos[i][1]);
            }
            
            return dcs;
        }
    }

}
