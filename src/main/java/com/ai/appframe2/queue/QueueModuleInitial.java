/*
 * Builds and runs the scheduling queues described by an XML configuration, exposing the manager
 * through JMX. initial() registers this object as an MBean, then reads the configuration from
 * inline module data if set, otherwise from a named config file, and hands the root element to
 * initial(Element). That method creates a Queue for each queue element, records it both in this
 * instance's list and in a shared cache map keyed by bean name, and starts their schedules on a
 * background thread. createElement rebuilds the configuration from current state, which toString
 * and save2ConfigFile use.
 */
package com.ai.appframe2.queue;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.module.ModuleInitial;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.XmlUtil;

import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class QueueModuleInitial extends AIMBeanBase implements ModuleInitial{
	private static transient Log log = LogFactory.getLog(QueueModuleInitial.class);

	//保存所有的Queue
	private static Map S_ALL_QUEUES = ServiceManager.getCacheManager().getMap("com.ai.appframe2.queue.QueueModuleInitial.S_ALL_QUEUES");
	
	/**
	 * Static and mutable: when the name is already registered, initial appends "_" plus the
	 * absolute hash of the current name, and every later instance sees the changed value.
	 */
	public static String name = "Appframe:name=QueueManager";

	//配置文件名称(具体到根目录下的配置名称)
	private String configFile;
	//直接配置的configData信息
	private Element configData;
	//数据源
	private String datasource;

	//所有的Queue
	private List queueMBeans;
	
	public static IQueue getQueue(String mBeanName){
		return (IQueue)S_ALL_QUEUES.get(mBeanName);
	}
	
	public static IQueue[] getQueues(){
		// The returned array is built at call time, so queues added afterwards are not in it.
		return (IQueue[])S_ALL_QUEUES.values().toArray(new IQueue[]{});
	}

	public static void main(String args[])throws Exception {
		ServiceFactory.getSeviceIds("");
	}

	public void initial() {
		//注册到JMX
		if(MBeanManager.isExist(name)){
			name += "_"+Math.abs(name.hashCode());
		}	
		MBeanManager.registerMBean(name, this);
		
		// Inline module data takes precedence over configFile; it also makes save2ConfigFile
		// refuse to write later.
		if(configData != null){
			log.warn("队列信息是通过module文件配置，而不是通过独立文件来配置，因此不同通过JMX进行修改并持久化");
			initial(configData);
			return;
		}
		
		// With neither source set, the method returns after MBean registration and queueMBeans
		// stays null.
		if(configFile==null){
			log.error("ERROR:QUEUE-NotSetConfigFileInModuleFile 没有在MODULE文件中设置队列调度的配置文件");
			return;
		}
		//需要加载队列的配置文件
		InputStream in = null;
		try{
			in = AIRootConfig.getConfigInfo(configFile);
			Element root = XmlUtil.parseXml(in);
			initial(root);
		}catch (Exception ex){
			throw new RuntimeException("ERROR:QUEUE-ParseConfigXml 装载队列调度配置文件失败："+ex.getMessage(),ex);
		}finally{
			// Closing happens in finally so the stream is released whether parsing succeeded or
			// the RuntimeException above was thrown.
			if(in != null){
				try{ in.close(); }catch(Exception e){}
			}
		}
	}

	public void initial(Element aConfigData) {
		// The datasource is read before the queues because each Queue constructor receives it;
		// without the element the earlier value is kept.
		Element e = aConfigData.element("datasource");
		if(e!=null){
			datasource = e.getTextTrim();
		}

		List l = aConfigData.elements("queue");
		queueMBeans = new ArrayList();
		for (int i=0;i<l.size();i++){
			// The index is the shared map's current size, so numbering continues across modules:
			// with two queues already registered, the first queue here gets 2.
			Queue queue = new Queue(datasource,S_ALL_QUEUES.size(),(Element)l.get(i));
			queueMBeans.add(queue);
			S_ALL_QUEUES.put(queue.getBeanName(),queue);
		}

		//最后，启动所有的调度
		loadQueueSchedule();
		log.info(this);
	}
	
	/**
	 * Reports problems as returned message strings rather than exceptions. The index comes from
	 * this instance's own list size, and the new queue is not started here.
	 */
	public String createNewQueue(String taskTypeName,String aCenterId) {		
		if(queueMBeans==null){
			queueMBeans = new ArrayList();
		}
		if(taskTypeName==null || taskTypeName.trim().length()==0){
			return "ERROR:QUEUE-NullTaskTypeName 没有设置调度队列任务类型名称";
		}
		
		//创建新的队列
		Queue queue = new Queue(datasource,taskTypeName,aCenterId,queueMBeans.size());
		queueMBeans.add(queue);
		S_ALL_QUEUES.put(queue.getBeanName(),queue);
								
		return "创建新的调度队列成功" + queue.getBeanName();
	}

	public String save2ConfigFile() {
		if(configData!=null){
			return "ERROR:QUEUE-CannotSaveConfigInfo 队列信息是通过module文件配置，而不是通过独立文件来配置，因此不同通过JMX进行修改并持久化。\n如果需要将修改后的队列信息持久化到配置文件中，请通过在module文件中配置独立的队列调度配置文件";
		}
		
		if(configFile==null){
			return "ERROR:QUEUE-CannotSaveConfigInfo 没有设置队列调度配置文件名称";
		}

		URL configFileURL = null;
		String tmpFileName;
		FileWriter writer = null;
		try{
			//如果能获取到Resource就写入该Resource，没有就直接写入指定名称的文件
			configFileURL = Util.getResource(QueueModuleInitial.class,this.configFile);
			if(configFileURL==null){
				writer = new FileWriter(configFile);
				tmpFileName = configFile;
			}else{
				writer = new FileWriter(configFileURL.getFile());
				tmpFileName = configFileURL.getFile();
			}
			XmlUtil.writerXml(writer, createElement());
			writer.close();		}catch(Exception ex){
			// Names the resolved resource path in the error when one was found, otherwise the
			// configured name.
			String failedFile = configFileURL != null ? configFileURL.getFile() : configFile;
			if(writer != null){
				try{ writer.close(); }catch(Exception e){}
			}
			log.error("ERROR:QUEUE-Save2ConfigFile 调度信息持久化失败file："+failedFile + ex.getMessage(),ex);
			return "ERROR:QUEUE-Save2ConfigFile 调度信息持久化失败file："+failedFile;
		}
		
		return "队列调度配置持久化到文件："+tmpFileName+"成功";				
	}

	protected void loadQueueSchedule() {
		// Runs on a separate thread so initial returns without waiting for the queues to start;
		// queues whose start flag is false are skipped and only logged.
		new Thread(new Runnable(){
			public void run() {
				for (int i = 0; i < queueMBeans.size(); i++) {
					Queue p = (Queue)queueMBeans.get(i);
					if (!p.isStart()) {
						log.info("调度队列" + p.getTaskTypeName() +"设置start=false,所以不启动");
						continue;
					}
					p.startSchedule();
				}				
			}
		}).start();
	}

	public Element createElement() {
		// Produces the same shape initial(Element) reads: a datasource element, which stays empty
		// when the datasource is null, then one element per queue in list order.
		Element e = XmlUtil.createElement("configdata", "");

		Element tmpe = XmlUtil.createElement("datasource", "");
		if(datasource!=null){
			tmpe.setText(datasource);
		}
		e.add(tmpe);

		if (queueMBeans != null) {
			for (int i = 0; i < queueMBeans.size(); i++) {
				e.add( ((Queue)queueMBeans.get(i)).createElement() );
			}
		}
		return e;
	}

	public String toString(){
		return XmlUtil.formatElement(createElement());
	}

	public String getDatasource() {
		// Returns the datasource passed through QueueUtil.getDataSourceInfo rather than the raw
		// field stored by setDatasource.
		return QueueUtil.getDataSourceInfo(datasource);
	}

	public java.util.List getQueueMBeans() {
		return queueMBeans;
	}

	public String getConfigFile() {
		return configFile;
	}

	public URL getConfigFileURL() {
		// Resolved again on every call, so it can be null when the resource is not found.
		URL configFileURL = Util.getResource(QueueModuleInitial.class,this.configFile);
		return configFileURL;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public void setQueueMBeans(java.util.List queueMBeans) {
		this.queueMBeans = queueMBeans;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public void setConfigData(Element aConfigData) {
		configData = aConfigData;
	}

	/**
	 * Only the datasource attribute and the createNewQueue operation are described to JMX.
	 */
	protected void buildDynamicMBeanInfo(){
		//属性info
		MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[] {
				new MBeanAttributeInfo("datasource","java.lang.String","队列调度数据库的数据源",true,true,false),
		};

		//方法info
		MBeanOperationInfo[] dOperations = new MBeanOperationInfo[] {
				new MBeanOperationInfo("createNewQueue","创建一个新的调度队列",
						new MBeanParameterInfo[]{new MBeanParameterInfo("taskTypeName","java.lang.String","调度队列类型名称"),
						new MBeanParameterInfo("aCenterId","java.lang.String","数据中心编号")},
						"String",MBeanOperationInfo.ACTION),
				

		};
		//生成描述信息
		dMBeanInfo = new MBeanInfo(this.getClass().getName(), "调度队列配置定义", dAttributes, null, dOperations, null);

	}
}
