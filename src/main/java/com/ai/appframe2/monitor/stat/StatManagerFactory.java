/*
 * Keeps a singleton registry of statistics managers keyed by name, grouped by type, and exposed
 * over JMX. Callers report each success or failure by statement and type. The record is dropped
 * unless the type was registered with addStatType; otherwise a manager is found or created lazily.
 * Finished StatItems passed to persistent() are queued in currentDataList. A timer then calls
 * post2Persistent, which swaps that queue with oldDataList and hands the swapped-out batch to the
 * persistence service. m_statList and m_typeList are always changed together while holding the
 * m_statList lock.
 */
package com.ai.appframe2.monitor.stat;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.service.ServiceFactory;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 管理工厂
 */
public class StatManagerFactory extends AIMBeanBase implements IStatManagerFactory {
	/**
	 * 获得到日志显示
	 */
	private static transient Log log = LogFactory.getLog(StatManagerFactory.class);
	/**
	 * 实例的对象
	 */
	private static StatManagerFactory m_instance = new StatManagerFactory();

	/**
	 * 当前取出来的列表
	 */
	private static List currentDataList = Collections.synchronizedList(new ArrayList());
	/**
	 * 历史队列
	 */
	private static List oldDataList = Collections.synchronizedList(new ArrayList());

	/**
	 * 统计周期
	 */
	private long statPeriod = 10 * 1000;
	/**
	 * 持久化周期
	 */
	private long persistentPeriod = 15 * 1000;
	/**
	 * 统计管理队列间隔
	 */
	private long removeStatManagerPeriod = 120 * 1000;
	/**
	 * 取得数据链接的名字
	 */
	private String transactionConnName = "MONITOR";
	
	/**统计类型有记录 IE 页面  sql  其他 自定义的一些名字 如ACTION  nc 等**/
    private Map statTypes = Collections.synchronizedMap(new HashMap());
   
	/**
	 * 用来记录普通的操作时，时间不能超过多少
	 */
	private long normalSpendTime = 3000;
    /**
     * 所有统计存放队列 Key :Name value:IStatManager
     */
	private Map m_statList = ServiceManager.getCacheManager().getMap("com.ai.appframe2.monitor.stat.StatManagerFactory.StatList");
	
	/**
	 * 类型存放队列 Key :type value:该类型下的统计名称Map
	 */
	private Map m_typeList= ServiceManager.getCacheManager().getMap("com.ai.appframe2.monitor.stat.StatManagerFactory.TypeList");
	
	/**
	 * Created by initial only when a persistence service is found, or lazily by addTimerTask.
	 */
	private Timer m_tj_timer = null; //统计用的工具

	//留档
	private IStatPersistent persistent = null;
	
	/**
	 * False by default, so nothing is queued for saving until it is switched on, for example
	 * through the JMX attribute isPersistent.
	 */
	private boolean isPersistent = false;
	
	
	/**
	 * 取得单例实例
	 */
	public static IStatManagerFactory getInstance() {
		// The instance is built when the class loads, so JMX registration happens at that moment.
		return m_instance;
	}

	public StatManagerFactory() {
		// 注册JMX
		MBeanManager.registerMBean("Appframe:name=StatManager", this);
	}
	
	public void initial() {
		try{
			// The timer's first run and its interval both use persistentPeriod as it stands now.
			// setDefaultPersistentPeriod has to be called before initial to change them. Any
			// failure is only logged, and the factory then keeps working without saving.
			persistent = (IStatPersistent)ServiceFactory.getService("com.ai.monitor.monitor.StatPersistent");
			if (persistent != null) {
				m_tj_timer = new Timer();
				m_tj_timer.schedule(new StatPersistentTimerTask(this),persistentPeriod,persistentPeriod);
			}
		}catch (Throwable e) {
			log.error(e.getMessage());
		}
	}
	
	/**
	 * 创建一个统计动作
	 * 
	 */
	public IStatManager createStatManager(String statName, String statType, boolean aIsPermissionStop) {
		// Uses the factory defaults of a 10-second period and 3000 ms normal spend time, unless
		// they were changed beforehand.
		return createStatManager(statName, statType, statPeriod, normalSpendTime, aIsPermissionStop);
	}
	
	/**
	 * 创建一个统计
	 * 
	 * @param statName 统计名称
	 * @param statType 统计类型
	 * @param aStatPeriod
	 * @param aNormalSpendTime
	 * @param aIsPermissionStop
	 * @return
	 */
	public IStatManager createStatManager(String statName, String statType, long aStatPeriod, long aNormalSpendTime, boolean aIsPermissionStop) {
		// The lock makes the duplicate check and both map updates one step. Reusing a name throws
		// a RuntimeException even when the type differs.
		synchronized (m_statList) {
			if (m_statList.containsKey(statName))
				throw new RuntimeException("不能使用相同的统计类型名称");
				
			IStatManager statImpl = new StatManagerImpl(statName, statType, aStatPeriod, aNormalSpendTime, aIsPermissionStop);
			m_statList.put(statName, statImpl);
			//设置对照关系
			Map types = (Map)m_typeList.get(statType);
			if (types == null) {
				// TreeMap keeps the names of one type sorted. Key and value are both the stat
				// name.
				types = new TreeMap();
				m_typeList.put(statType, types);
			}
			types.put(statName, statName);			
			return statImpl;
		}
	}

	/**
	 * 获得不同类型的统计类
	 * @param statName
	 * @return
	 */
	public IStatManager getStatManager(String statName) {
		IStatManager result = (IStatManager)m_statList.get(statName);
		return result;
	}

	/**
	 * 以秒为单位设置默认统计周期
	 * @param aPeriod
	 */
	public void setDefaultPeriod(long aPeriod) {
		// The value is in seconds, so 30 becomes 30000 ms. It is read only when a manager is
		// created.
		statPeriod = aPeriod * 1000;
	}

	/**
	 * 以秒为单位设置默认的持久化周期
	 * @param aPeriod
	 */
	public void setDefaultPersistentPeriod(long aPeriod) {
		persistentPeriod = aPeriod * 1000;
	}	
	
	public String addStatType(String aType){
		statTypes.put(aType,aType);
		
		return "增加统计类型："+aType+"成功!";
	}
	
	/**
	 * 返回已有的统计类型
	 **/
	public String getStatTypes(){
		// Joins the types with commas; the order comes from the HashMap and is not defined.
		String[] types = (String[]) statTypes.keySet().toArray(new String[0]);

		String result = "";
		for (int i=0;i<types.length;i++){
			if (i>0)
				result = result + ",";
			result = result + types[i];
		}
		
		return result;
	}
	
		/**
	 * 清除一个统计的类型
	 * **/
	  
	public String removeStatType(String aType){
		statTypes.remove(aType);
		int size = 0;
		synchronized (m_statList) {
			// The type's name map is removed under the same lock as the managers, and each manager
			// is stopped as it leaves m_statList. The returned count is the number of names under
			// the type.
			Map statItems = (Map)m_typeList.remove(aType);
			if (statItems != null) {
				size = statItems.size();
				Iterator it = statItems.values().iterator();
				while (it.hasNext()) {
					IStatManager statManager = (IStatManager)m_statList.remove(it.next());
					statManager.stop();
				}
				statItems.clear();
			}
		}
		return "清除统计类型"+aType+"成功。数量："+size;
	}
	
	
	public void removeStatManager(IStatManager statManager) {
		// The manager is stopped before it is taken out of both maps.
		statManager.stop();
		synchronized (m_statList) {
			m_statList.remove(statManager.getName());
			Map types = (Map)m_typeList.get(statManager.getType());
			types.remove(statManager.getName());
		}		
	}

	
	/**
	 * 获得一个统计，假如该统计不存在则自动创建
	 * @param statName
	 * @param statType
	 * @param aStatPeriod
	 * @param aNormalSpendTime
	 * @return
	 */
	private IStatManager getAndCreateStatManager(String statName,String statType, long aStatPeriod, long aNormalSpendTime) {
		// The first lookup takes no lock so that hits are cheap. The second lookup inside the lock
		// ensures two threads never create two managers for one name. Managers made this way
		// always pass true as the last constructor argument.
		IStatManager result = (IStatManager) m_statList.get(statName);
		if (result == null) {
			synchronized (m_statList) {
				result = (IStatManager) m_statList.get(statName);
				if (result == null) {
					//不同服务，详细统计区间可以不相同,用于控制定额
					result = new StatManagerImpl(statName,statType, aStatPeriod, aNormalSpendTime, true);
					m_statList.put(statName, result);
					//设置对照关系
					Map types = (Map)m_typeList.get(statType);
					if (types == null) {
						types = new TreeMap();
						m_typeList.put(statType, types);
					}
					types.put(statName, statName);	
				}
			}
		}
		return result;
	}

	/**
	 * 统计失败的用户操作
	 * 
	 * @param statement
	 * @param type
	 * @param aSpendTime
	 * @param parent
	 */
	public void addFailStatRecord(String statement, String type, long aSpendTime, String parent) {
		// Unregistered types are ignored silently.
		if (!statTypes.containsKey(type))
			return;
		if (type.equals("IE") || type.equals("ACTION") || type.equals("JSP")) {
			// For page-like types, the query string is cut off. For example, "/a.jsp?id=1" and
			// "/a.jsp?id=2" are both counted under "/a.jsp".
			int point = statement.indexOf('?');
			if (point >= 0)
				statement = statement.substring(0, point);
		}
		IStatManager manager = getAndCreateStatManager(statement, type, this.statPeriod, this.normalSpendTime);
		// Each call counts exactly one failure, with its spend time filed under the given parent.
		manager.addFailNum(1, aSpendTime, parent);
	}

	/**
	 * 统计正常执行的用户操作
	 * 
	 * @param statement
	 * @param type
	 * @param aSpendTime
	 * @param parent
	 */
	public void addSuccessStatRecord(String statement, String type, long aSpendTime, String parent) {
		if (!statTypes.containsKey(type))
			return;
		if (type.equals("IE") || type.equals("ACTION") || type.equals("JSP")) {
			int point = statement.indexOf('?');
			if (point >= 0)
				statement = statement.substring(0, point);
		}
		IStatManager manager = getAndCreateStatManager(statement, type, this.statPeriod, this.normalSpendTime);
		// Each call counts exactly one success.
		manager.addSuccessNum(1, aSpendTime, parent);
	}		
	
	/**
	 * 在统计服务中有人需要使用定时器
	 */
	public void addTimerTask(TimerTask task, long period){
		if (m_tj_timer == null) {
			m_tj_timer = new Timer();
		}
		// The first run is at now plus period, then it repeats every period. java.sql.Date is a
		// java.util.Date, so the Date-based schedule overload is used.
		m_tj_timer.schedule(task,new Date(System.currentTimeMillis()+period),period);	
	}	
	
	/**
	 * 返回统计了的数据名字列表
	 * @return 字符串标识
	 */
	public String[] getStatNames() {
		List result = new ArrayList();
		// Names are collected type by type, each group sorted by its TreeMap. The order of the
		// type groups is not defined.
		Iterator it = m_typeList.values().iterator();
		while (it.hasNext()) {
			Map tmpMap = (Map)it.next();
			result.addAll(tmpMap.keySet());
		}
		return (String[]) result.toArray(new String[0]);
	}

	/**
	 * 返回一个统计最近的统计数据
	 */
	public StatItem[] getLastStatItems(String statName, int num) {
		IStatManager manager = getStatManager(statName);
		if (manager == null)
			return new StatItem[0];
		return manager.getLastStatItems(num);
	}

	/**
	 * 开始统计
	 * @param statName
	 * @return
	 */
	public boolean startStat(String statName) {
		IStatManager manager = getStatManager(statName);
		if (manager == null)
			return false;
		manager.start();
		return true;
	}

	/**
	 * 停止统计
	 * @param statName
	 * @return
	 */
	public boolean stopStat(String statName) {
		IStatManager manager = getStatManager(statName);
		if (manager == null)
			return false;
		manager.stop();
		return true;
	}

	/**
	 * 设置统计的周期
	 */
	public boolean setPeriod(String statName, long aPeriod) {
		IStatManager manager = getStatManager(statName);
		if (manager == null)
			return false;
		manager.setPeriod(aPeriod);
		return true;
	}

	/**
	 * 设置统计的库容
	 */
	public boolean setCapacity(String statName, int aCapacity) {
		IStatManager manager = getStatManager(statName);
		if (manager == null)
			return false;
		manager.setCapacity(aCapacity);
		return true;
	}

	/**
	 * 持久化数据
	 * @param item
	 */
	public void persistent(StatItem item) {
		// Items are queued only when saving is switched on, a persistence service exists, and the
		// item has a non-zero counter.
		if (isPersistent && persistent !=null && item.isNeedPersistent()) {
			synchronized (StatManagerFactory.class) {
				currentDataList.add(item);
			}
		}
	}
	
	public void setIsPersistent(boolean aIsPersistent) {
		isPersistent = aIsPersistent;
	}	
	
	public boolean getIsPersistent() {
		return isPersistent;
	}
	
	public long getRemoveStatManagerPeriod() {
		return removeStatManagerPeriod;
	}

	public void setRemoveStatManagerPeriod(long value) {
		// Takes seconds but stores milliseconds, so the getter returns milliseconds.
		removeStatManagerPeriod = value * 1000;
	}	
	
	public void setTransactionConnName(String value) {
		transactionConnName = value;
	}

	public String getTransactionConnName() {
		return transactionConnName;
	}

	/**
	 * The method lock keeps two timer runs from saving at the same time.
	 */
	synchronized public void post2Persistent() {
		if (currentDataList.size() == 0)
			return;
		//清空访问数据
		synchronized (StatManagerFactory.class) {
			// The swap under the class lock lets persistent() keep adding to the fresh list while
			// the old batch is saved without holding that lock.
			List tmpList = currentDataList;
			currentDataList = oldDataList;
			oldDataList = tmpList;
		}
		try {
			persistent.save((StatItem[]) oldDataList.toArray(new StatItem[0]));
		} catch (Throwable ex) {
			log.error("发送数据失败", ex);
		}
		// The batch is cleared whether or not save succeeded, so a failed batch is only logged and
		// not retried.
		oldDataList.clear();
	}
	
	public String getStatnamesstring() {
		String[] list = getStatNames();
		StringBuffer buffer = new StringBuffer();
		for (int i=0;i<list.length;i++) {
			if (i>0) 
				buffer.append(",");
			buffer.append(list[i]);
		}
		return buffer.toString();
	}

	public String getLastStatItemStrings(String statName, int num) {
		StatItem[] list = getLastStatItems(statName, num);
		StringBuffer buffer = new StringBuffer();
		for (int i=0;i<list.length;i++) {
			if (i>0) 
				buffer.append("<br/>");
			// Each item appears as its toString counters, separated by HTML line breaks.
			buffer.append(list[i].toString());
		}
		return buffer.toString();
	}

	protected void buildDynamicMBeanInfo(){
		// isPersistent and transactionConnName are readable and writable; statTypes and
		// statnamesstring are read-only.
		MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[4];
		dAttributes[0] = new MBeanAttributeInfo("isPersistent", "boolean", "是否持久化", true, true, false);
		dAttributes[1] = new MBeanAttributeInfo("transactionConnName", "String", "数据源", true, true, false);
		dAttributes[2] = new MBeanAttributeInfo("statTypes", "java.lang.String", "统计类型", true, false, false);
		dAttributes[3] = new MBeanAttributeInfo("statnamesstring", "java.lang.String", "统计名称清单", true, false, false);
		MBeanOperationInfo[] dOperations = {
			new MBeanOperationInfo("addStatType","增加统计类型：", 
				new MBeanParameterInfo[]{
				new MBeanParameterInfo("aType","java.lang.String", "统计类型")
			},"java.lang.String",MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("removeStatType","清除统计类型", 
				new MBeanParameterInfo[]{
				new MBeanParameterInfo("aType","java.lang.String", "统计类型")
			},"java.lang.String",MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("getStatNames","获取所有的统计内容", 
				null,"java.lang.String[]",MBeanOperationInfo.ACTION),			
			new MBeanOperationInfo("startStat","开始统计", 
				new MBeanParameterInfo[] { 
				new MBeanParameterInfo("statName","java.lang.String", "统计名称") 
			}, "boolean",MBeanOperationInfo.ACTION), 
			new MBeanOperationInfo("stopStat","停止统计", 
				new MBeanParameterInfo[] { 
				new MBeanParameterInfo("statName","java.lang.String", "统计名称") 
			}, "boolean",MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("setPeriod","设置统计周期", 
				new MBeanParameterInfo[] { 
				new MBeanParameterInfo("statName","java.lang.String", "统计名称"),
				new MBeanParameterInfo("aPeriod","long", "统计周期")
			}, "boolean",MBeanOperationInfo.ACTION),		
			new MBeanOperationInfo("setCapacity","设置统计容量", 
				new MBeanParameterInfo[] { 
				new MBeanParameterInfo("statName","java.lang.String", "统计名称"),
				new MBeanParameterInfo("aCapacity","int", "统计容量")
			}, "boolean",MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("getLastStatItems","获取一个统计的最近统计数据", 
				new MBeanParameterInfo[] { 
				new MBeanParameterInfo("statName","java.lang.String", "统计名称"),
				new MBeanParameterInfo("num","int","数据")
			}, "com.ai.appframe2.monitor.stat.StatItem[]",MBeanOperationInfo.ACTION)					 	
		};

		// Stores the finished description in dMBeanInfo; it lists attributes and operations but no
		// constructors or notifications.
		dMBeanInfo = new MBeanInfo(getClass().getName(),
				"流程调度队列定义", dAttributes, null, dOperations, null);
	}
}
