/*
 * Holds the settings of one work queue (data source, center and district ids, task class, batch
 * sizes, thread count, idle sleep and named properties), reads them from or writes them to a dom4j
 * "queue" element, and exposes them as a JMX MBean. The constructors that take arguments fill the
 * fields, build the bean name from the sequence number and task type, and register this object
 * with MBeanManager. startSchedule loads the configured class, applies the properties and swaps in
 * a QueueSchedule built from the current field values. stopSchedule stops and drops that schedule.
 * Status and trace calls forward to the held schedule and fall back to an empty value or false
 * when none is held.
 */
package com.ai.appframe2.queue;

import com.ai.appframe2.common.AIClassLoader;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.monitor.trace.ITraceListener;
import com.ai.appframe2.util.PropertyDefine;
import com.ai.appframe2.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class Queue extends AIMBeanBase implements IQueue {
    private static transient Log log = LogFactory.getLog(Queue.class);
    /**
     * Null while no schedule is held; startSchedule fills it through setSchedule, and stopSchedule
     * clears it.
     */
    protected transient QueueSchedule schedule;
    //数据源
    protected String dataSource;
    //中心编号
    protected String centerId;
    //区域编号
    protected String districtId;
    //任务类型名称
    protected String taskTypeName;
    //实现类
    protected String implmentClassName;
    //一次处理数据量
    protected int executeNum = 1;
    //处理线程个数
    protected int dealThreadNum = 5;

    //每次拿取数据条数
    protected int eachFetchNum = 100;

    //队列获取为空时暂停时间
    protected long sleepTime = 3;

    //调度器是否自动启动
    protected boolean start = true;

    //队列固化参数
    protected PropertyDefine[] properties = new PropertyDefine[0];
    //队列序号
    protected int seq = 0;
    /**
     * Built as "AppframeQueue:name=Q" + seq + "-" + taskTypeName; for example, seq 3 and task type
     * "SMS" give "AppframeQueue:name=Q3-SMS". The no-argument constructor leaves it null and does
     * not register the bean.
     */
    protected String beanName;
    /**
     * Set to the stop text here and in stopSchedule, and to the start text only when startSchedule
     * succeeds.
     */
    protected String scheduleState = "停止";
    protected String queueDesc = "";

    public Queue() {
    }

    /**
     * Only the four given fields are set; the rest keep their defaults (1 per execute, 5 threads,
     * 100 per fetch, sleep 3, start true, no properties), and the class name stays null until
     * setImplmentClassName is called.
     */
    public Queue(String aDataSource, String aTaskTypeName, String aCenterId, int aSeq) {
        this.taskTypeName = aTaskTypeName;
        this.dataSource = aDataSource;
        this.centerId = aCenterId;
        this.seq = aSeq;
        beanName = "AppframeQueue:name=Q" + seq + "-" + taskTypeName;
        MBeanManager.registerMBean(beanName, this);
    }

    /**
     * @param aDataSource 主数据源
     * @param e           xml树
     */
    public Queue(String aDataSource, int aSeq, Element e) {
        // initial must run before the data source fallback below, because it overwrites dataSource
        // with the element's attribute, which may be null.
        this.seq = aSeq;
        initial(e);

        List tmpList = e.elements("property");
        // The argument is used only when the element gives no datasource or a blank one.
        if (this.dataSource == null || this.dataSource.trim().length() == 0)
            this.dataSource = aDataSource;

        // Each "property" child becomes one entry, in document order; an element with no such
        // children gives an empty array.
        properties = new PropertyDefine[tmpList.size()];
        for (int i = 0; i < tmpList.size(); i++) {
            PropertyDefine tmp = new PropertyDefine((Element) tmpList.get(i));
            properties[i] = tmp;
        }
        // The name is built after initial so that it uses the element's tasktype.
        beanName = "AppframeQueue:name=Q" + seq + "-" + taskTypeName;
        MBeanManager.registerMBean(beanName, this);
    }

    /**
     * Text attributes are copied as they are, so a missing attribute gives null. Numeric ones
     * replace the defaults only when present, and Integer.parseInt throws NumberFormatException on
     * non-numeric text, which aborts the constructor. sleep is parsed as an int and then widened
     * to long.
     */
    protected void initial(Element e) {
        taskTypeName = e.attributeValue("tasktype");
        implmentClassName = e.attributeValue("class");
        this.dataSource = e.attributeValue("datasource");
        this.centerId = e.attributeValue("centerid");
        // districtid is kept only when it is non-blank; otherwise the field stays unchanged.
        if (e.attributeValue("districtid") != null && e.attributeValue("districtid").trim().length() > 0)
            this.districtId = e.attributeValue("districtid");
        if (e.attributeValue("executenum") != null)
            executeNum = Integer.parseInt(e.attributeValue("executenum"));
        if (e.attributeValue("threadnum") != null)
            dealThreadNum = Integer.parseInt(e.attributeValue("threadnum"));
        if (e.attributeValue("fetchnum") != null)
            eachFetchNum = Integer.parseInt(e.attributeValue("fetchnum"));
        if (e.attributeValue("sleep") != null)
            sleepTime = Integer.parseInt(e.attributeValue("sleep"));

        // Boolean.valueOf gives true only for "true" in any case; any other present value, such as
        // "yes", sets start to false.
        if (e.attributeValue("start") != null)
            start = Boolean.valueOf(e.attributeValue("start")).booleanValue();
        this.queueDesc = e.attributeValue("desc");
    }

    /**
     * 生成队列配置的xml元素
     */
    public Element createElement() {
        // Writes the same attribute names that initial reads, so the result can be fed back
        // through the element constructor.
        Element e = XmlUtil.createElement("queue", "");
        e.addAttribute("tasktype", taskTypeName);
        e.addAttribute("class", implmentClassName);
        e.addAttribute("datasource", this.dataSource);
        e.addAttribute("centerid", this.centerId);
        e.addAttribute("desc", this.queueDesc);
        if (this.districtId != null && this.districtId.length() > 0)
            e.addAttribute("districtid", this.districtId);
        e.addAttribute("executenum", Integer.toString(executeNum));
        e.addAttribute("threadnum", Integer.toString(dealThreadNum));
        e.addAttribute("fetchnum", Integer.toString(eachFetchNum));
        e.addAttribute("sleep", Long.toString(sleepTime));
        // start is written only when it is false, so the default true is left out of the XML.
        if (start != true)
            e.addAttribute("start", Boolean.toString(start));
        Element tmpE;
        // Each property adds its own child element, mirroring the "property" children read by the
        // element constructor.
        for (int i = 0; i < properties.length; i++) {
            tmpE = properties[i].createElement();
            e.add(tmpE);
        }
        return e;
    }

    public String toString() {
        // Returns the formatted XML of the current settings, so logging the queue prints its
        // configuration.
        return XmlUtil.formatElement(createElement());
    }

    public int getDealThreadNum() {
        return dealThreadNum;
    }

    public int getEachFetchNum() {
        return eachFetchNum;
    }

    public int getExecuteNum() {
        return executeNum;
    }

    public String getImplmentClassName() {
        return implmentClassName;

    }

    /**
     * @return Returns the sleepTime.
     */
    public long getSleepTime() {
        return sleepTime;
    }

    public String getScheduleServerId() {
        // Returns an empty string rather than null when no schedule is held.
        if (schedule == null) return "";
        return schedule.getScheduleServerId();
    }

    public String getTaskTypeName() {
        return taskTypeName;
    }

    public QueueSchedule getSchedule() {
        return schedule;
    }

    public boolean isStart() {
        return start;
    }

    /**
     * @return Returns the beanName.
     */
    public String getBeanName() {
        return beanName;
    }

    /**
     * @return Returns the scheduleState.
     */
    public String getScheduleState() {
        return scheduleState;
    }

    /**
     * @return Returns the centerId.
     */
    public String getCenterId() {
        return centerId;
    }

    /**
     * @return Returns the districtId.
     */
    public String getDistrictId() {
        return districtId;
    }

    public String getScheduleInfo() {
        if (schedule == null) return "";
        // Reports the schedule's total statistics item as text, or an empty string when no
        // schedule is held.
        return schedule.getTotalStatItem().toString();
    }

    /**
     * @return Returns the desc.
     */
    public String getDesc() {
        return queueDesc;
    }

    /**
     * @param desc The desc to set.
     */
    public void setDesc(String desc) {
        this.queueDesc = desc;
    }

    /**
     * @param taskTypeName The taskTypeName to set.
     */
    public void setTaskTypeName(String taskTypeName) {
        this.taskTypeName = taskTypeName;
    }

    /**
     * @param sleepTime The sleepTime to set.
     */
    public void setSleepTime(long sleepTime) {
        this.sleepTime = sleepTime;
    }

    /**
     * @param implmentClassName The implmentClassName to set.
     */
    public void setImplmentClassName(String implmentClassName) {
        this.implmentClassName = implmentClassName;
    }

    /**
     * @param executeNum The executeNum to set.
     */
    public void setExecuteNum(int executeNum) {
        this.executeNum = executeNum;
    }

    /**
     * @param eachFetchNum The eachFetchNum to set.
     */
    public void setEachFetchNum(int eachFetchNum) {
        this.eachFetchNum = eachFetchNum;
    }

    /**
     * @param dealThreadNum The dealThreadNum to set.
     */
    public void setDealThreadNum(int dealThreadNum) {
        this.dealThreadNum = dealThreadNum;
    }

    /**
     * @param schedule The schedule to set.
     */
    public void setSchedule(QueueSchedule schedule) {
        this.schedule = schedule;
    }

    /**
     * @param start The start to set.
     */
    public void setStart(boolean start) {
        this.start = start;
    }

    public void setCenterId(String centerId) {
        this.centerId = centerId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String stopSchedule() {
        if (schedule != null) {
            schedule.stopSchedule();
        }
        // The message is built before the field is cleared, so it names the schedule just stopped;
        // when none was held it ends in "null".
        String result = "已经停止调度队列" + taskTypeName + ":" + schedule;
        log.info(result);
        // The field and state are reset even when no schedule was held, so a repeated call only
        // logs and returns a new message.
        schedule = null;
        scheduleState = "停止";
        return result;
    }

    public String startSchedule() {
        try {
            // The class is loaded by name through AIClassLoader and created with its no-argument
            // constructor. It must extend QueueTaskBase; any failure here, including a bad cast,
            // lands in the catch below.
            QueueTaskBase queueTask = (QueueTaskBase) AIClassLoader.getInstance().loadClass(getImplmentClassName()).newInstance();
            // Properties are set on the fresh task before the schedule is built around it.
            PropertyDefine.setProperties(queueTask, properties);
            // This local shadows the field; setSchedule below is what stores it.
            QueueSchedule schedule = new QueueSchedule(getTaskTypeName(), queueTask, dataSource, centerId, districtId, getExecuteNum(), getDealThreadNum(), getEachFetchNum(), getSleepTime());
            // The old schedule is stopped only after the new one has been built, so a failure
            // above leaves it running and leaves the state text unchanged.
            if (this.schedule != null)
                this.schedule.stopSchedule();
            setSchedule(schedule);
            scheduleState = "启动";
            log.info("加载队列调度服务器成功：" + schedule);
            return "加载队列调度服务器成功：" + schedule;
        } catch (Throwable ex) {
            log.error("ERROR:QUEUE-StartSchedule 启动队列调度失败:" + ex.getMessage(), ex);
            return "ERROR:QUEUE-StartSchedule 启动队列调度失败:" + ex.getMessage();
        }
    }

    /**
     * 动态设置队列是否跟踪方法
     *
     * @param trace
     */
    public void setTrace(boolean trace) {
        // The trace flag lives in the schedule's trace manager, so without a schedule the call
        // does nothing.
        if (schedule == null)
            return;
        schedule.getTrancManager().setTrace(trace);
    }

    public String getStartTime() {
        if (schedule == null)
            return "";
        // The schedule's start time is formatted with DataType's "DateTime" conversion.
        return DataType.transferToString(schedule.getStartTime(), "DateTime");
    }

    public boolean getTrace() {
        if (schedule == null)
            return false;
        return schedule.getTrancManager().isTrace();
    }

    /**
     * Produces "name,type,value,ref;" for each property, with a trailing semicolon. A null value
     * or ref prints as "null", which setProperties reads back as absent.
     */
    public String getProperties() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < properties.length; i++) {
            sb.append(properties[i].getName())
                    .append(",")
                    .append(properties[i].getDataType())
                    .append(",")
                    .append(properties[i].getValue())
                    .append(",")
                    .append(properties[i].getRef())
                    .append(";");
        }
        return sb.toString();
    }

    /**
     * Replaces every property with the entries parsed from the text, and a null argument throws at
     * trim. StringUtils.split drops empty tokens, so "a,String,,r" splits into three tokens, and r
     * becomes the value with no ref. Entries with fewer than three tokens are logged and skipped,
     * and tokens after the fourth are ignored.
     */
    public void setProperties(String param) {
        String[] params = StringUtils.split(param.trim(), ";");
        List list = new ArrayList();
        for (int i = 0; i < params.length; i++) {
            String[] tmp = StringUtils.split(params[i].trim(), ",");
            if (tmp.length < 3) {
                log.error("参数错误，格式应为：name,type,value,ref;name,type,value,ref");
            } else {
                Object value = null;
                String ref = "";

                // A blank value, or the word null in any case, leaves the value null.
                if (StringUtils.isNotBlank(tmp[2]) && !tmp[2].equalsIgnoreCase("null")) {
                    value = tmp[2];
                }

                // The ref defaults to an empty string when it is absent or written as null.
                if (tmp.length > 3 && !tmp[3].equalsIgnoreCase("null")) {
                    ref = tmp[3];
                }
                PropertyDefine pd = new PropertyDefine(tmp[0], tmp[1], value, ref);
                list.add(pd);
            }
        }
        // If every entry is rejected, the array ends up empty; a running schedule gets the new
        // properties only at the next startSchedule.
        properties = (PropertyDefine[]) list.toArray(new PropertyDefine[0]);
    }

    /**
     * 增加跟踪接口
     */
    public boolean addTraceListener(ITraceListener listener) {
        // Returns false when no schedule is held, so the listener is not kept for a later
        // schedule.
        if (schedule == null)
            return false;
        return schedule.getTrancManager().addTraceListener(listener);
    }


    /**
     * Fills dMBeanInfo with the attributes and operations shown to JMX clients. Attribute names
     * match this class's getter and setter pairs, and writable is true only where a setter exists.
     * The array sizes (14 and 2) must match the number of entries, or an extra entry throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void buildDynamicMBeanInfo() {
        MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[14];
        int idx = 0;
        dAttributes[idx++] = new MBeanAttributeInfo("beanName", "java.lang.String", "调度MBEAN名称", true, false, false);
        dAttributes[idx++] = new MBeanAttributeInfo("scheduleServerId", "java.lang.String", "任务名称", true, false, false);
        dAttributes[idx++] = new MBeanAttributeInfo("taskTypeName", "java.lang.String", "任务类型", true, true, false);
        dAttributes[idx++] = new MBeanAttributeInfo("centerId", "java.lang.String", "中心编号", true, true, false);
        dAttributes[idx++] = new MBeanAttributeInfo("districtId", "java.lang.String", "区域编号", true, true, false);
        dAttributes[idx++] = new MBeanAttributeInfo("scheduleState", "java.lang.String", "队列状态", true, false, false);
        dAttributes[idx++] = new MBeanAttributeInfo("implmentClassName", "java.lang.String", "实现类", true, true, false);
        dAttributes[idx++] = new MBeanAttributeInfo("properties", "java.lang.String", "队列参数", true, true, false);
        dAttributes[idx++] = new MBeanAttributeInfo("dealThreadNum", "int", "处理线程", true, true, false);
        dAttributes[idx++] = new MBeanAttributeInfo("executeNum", "int", "每次处理数量", true, true, false);
        dAttributes[idx++] = new MBeanAttributeInfo("eachFetchNum", "int", "每次取数量", true, true, false);
        dAttributes[idx++] = new MBeanAttributeInfo("sleepTime", "long", "没有数据时休眠时间", true, true, false);
        dAttributes[idx++] = new MBeanAttributeInfo("trace", "boolean", "是否跟踪", true, true, false);
        dAttributes[idx++] = new MBeanAttributeInfo("scheduleInfo", "java.lang.String", "处理汇总信息", true, false, false);

        MBeanOperationInfo[] dOperations = new MBeanOperationInfo[2];
        idx = 0;
        // Both operations take no parameters and return the status text produced by the methods of
        // the same names.
        dOperations[idx++] = new MBeanOperationInfo("startSchedule", "启动调度队列", null, "String", MBeanOperationInfo.ACTION);
        dOperations[idx++] = new MBeanOperationInfo("stopSchedule", "停止调度队列", null, "String", MBeanOperationInfo.ACTION);

        dMBeanInfo = new MBeanInfo(
                getClass().getName(),
                "调度队列定义",
                dAttributes,
                null,
                dOperations,
                null
        );
    }
}
