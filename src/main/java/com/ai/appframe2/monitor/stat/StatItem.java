/*
 * Accumulates fetch, success and fail counts with spend time for one named statistic, keeping a
 * grand total plus one container per parent key. Each add method updates the total and the
 * parent's container in the same call, so per-parent figures stay in step with the total unless
 * addTotalData is used. isNeedPersistent and cloneMe let a finished period be handed on for
 * saving.
 */
package com.ai.appframe2.monitor.stat;

import com.ai.appframe2.common.AIRootConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 统计项目实现
 */
public class StatItem implements Serializable {
	/**
	 * 服务器ID
	 */
	private String serverId;
	/**
	 * 统计项目名称
	 */
	private String name;
	/**
	 * 类型
	 */
	private String type;
	/**
	 * 统计开始时间
	 */
	private long startTime;
	/**
	 * 统计结束时间
	 */
	private long endTime;
	
	/**
	 * 汇总合计项
	 */
	private StatItemContainter total = new StatItemContainter("总计");
	/**
	 * 各个单元的数据
	 */
	private Map calls = new HashMap(); 

	/**
	 * Leaves every field at its default; cloneMe relies on this and fills the fields itself.
	 */
	public StatItem() {
	}
	
	public StatItem(String name, String type, long startTime) {
		// The server id is taken from AIRootConfig when the item is created, not when it is saved.
		this.serverId = AIRootConfig.getInstance().getUniqueServerId();
		this.name = name;
		this.type = type;
		this.startTime = startTime;
	}

	/**
	 * A null parent is stored under the key "NULL". A container is created and cached on first
	 * use, so later calls with the same parent return the same object.
	 */
	public StatItemContainter getStatItemContainter(String parent) {
		if (parent == null)
			parent = "NULL";
		StatItemContainter aContainter = (StatItemContainter) calls.get(parent);
		if (aContainter == null) {
			aContainter = new StatItemContainter(parent);
			calls.put(parent, aContainter);
		}
		return aContainter;
	}
	
	/**
	 * 增加一条数据
	 * @param num
	 * @param parent
	 */
	public void addFetchNum(long num, String parent) {
		// Both the total and the parent's container get the same amount; a fetch adds no spend
		// time.
		total.addFetchNum(num);
		this.getStatItemContainter(parent).addFetchNum(num);
	}

	/**
	 * 增加一条数据
	 * @param num
	 * @param aSpendTime
	 * @param parent
	 */	
	public void addSuccessNum(long num, long aSpendTime, String parent) {
		total.addSuccessNum(num, aSpendTime);
		this.getStatItemContainter(parent).addSuccessNum(num, aSpendTime);
	}
	/**
	 * 增加一条数据
	 * @param num
	 * @param aSpendTime
	 * @param parent
	 */		
	public void addFailNum(long num, long aSpendTime, String parent) {
		total.addFailNum(num, aSpendTime);
		this.getStatItemContainter(parent).addFailNum(num, aSpendTime);
	}
	
	/**
	 * 判断是否需要发送到留档
	 * @return
	 */
	public boolean isNeedPersistent() {
		// True when any of the three counters is non-zero; spend time alone does not make an item
		// worth saving.
		return (total.fetNum + total.sucessNum + total.failNum) >0;
	}

	/**
	 * Only the total changes here, so after this call the total can be larger than the sum of the
	 * per-parent containers.
	 */
	public void addTotalData(long aFetchNum,
	long aSuccessNum, long aFailNum,long aSpendTime) {
		this.total.fetNum = this.total.fetNum + aFetchNum;
		this.total.sucessNum = this.total.sucessNum + aSuccessNum;
		this.total.failNum= this.total.failNum + aFailNum;
		this.total.spendTime = this.total.spendTime + aSpendTime;
	}	
	public StatItem cloneMe() {
		StatItem result = new StatItem();
		result.serverId = this.serverId;
		result.name = this.name;
		result.type = this.type;
		result.startTime = this.startTime;
		result.endTime = this.endTime;
		// The total is copied into the clone's own new container. The per-parent containers are
		// put into the clone as the same objects, so later updates to one item show in the other.
		this.total.copyTo(result.total);
		StatItemContainter[] list = (StatItemContainter[]) calls.values().toArray(new StatItemContainter[0]);
		for (int i=0;i<list.length;i++) 
			result.calls.put(list[i].parent,list[i]);
		return result;
	}
	
	public String toString() {
		return "FETCHNUM="+total.fetNum + " SUCESSNUM="+total.sucessNum + " FAILNUM="+total.failNum+" MAXTIME="+total.maxTime;
	}
	
	public long getEndTime() {
		return endTime;
	}

	public String getName() {
		return name;
	}

	public String getServerId() {
		return serverId;
	}

	public long getStartTime() {
		return startTime;
	}

	public StatItemContainter getTotal() {
		return total;
	}

	/**
	 * A new array is built on each call; its order follows the HashMap and is not defined.
	 */
	public StatItemContainter[] getCalls() {
		return (StatItemContainter[]) calls.values().toArray(new StatItemContainter[0]);
	}
	
	public String getType() {
		return type;
	}

	public void setEndTime(long aEndTime) {
		endTime = aEndTime;
	}

	public void setStartTime(long aStartTime) {
		startTime = aStartTime;
	}
	
	/**
	 * 统计数据类型
	 */
	public static String S_TYPE_FETNUM = "扫描数量";
	public static String S_TYPE_EXENUM = "执行数量";
	public static String S_TYPE_SUCESSNUM = "成功数量";
	public static String S_TYPE_FAILNUM = "失败数量";
	public static String S_TYPE_BEYONDTIMENUM = "超时数量";
	public static String S_TYPE_MAXTIME = "最大时间";
	public static String S_TYPE_MINTIME = "最小时间";
	public static String S_TYPE_AVGTIME = "平均时间";
	
	/**
	 * Holds the eight labels above in declaration order.
	 */
	public static String[] S_TYPES = new String[] { S_TYPE_FETNUM, S_TYPE_EXENUM, S_TYPE_SUCESSNUM, S_TYPE_FAILNUM, 
													S_TYPE_BEYONDTIMENUM, S_TYPE_MAXTIME, S_TYPE_MINTIME, S_TYPE_AVGTIME };			
}
