/*
 * Matches monitor data whose elapsed time, finish minus start, reaches a limit in milliseconds.
 * The limit defaults to 3000, is read from the costtime param in seconds at init, and is declared
 * as the read-write costtimelimit attribute.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;

import javax.management.MBeanAttributeInfo;

import org.apache.log4j.Logger;

public class CostTimeMonitorRule extends BaseMonitorRule{
	private transient Logger log = Logger.getLogger(CostTimeMonitorRule.class);
	private long costtimelimit = 3000;//单位为毫秒
	private static final String COST_TIME = "costtime";

	public CostTimeMonitorRule(){
		super();
	}
	
	public void init(RuleConfig ruleconfig){
		this.addMBeanAttributeInfo(new MBeanAttributeInfo("costtimelimit","long","执行时间限制",true,true,false));
		super.init(ruleconfig);
		try{
			String[] params = ruleconfig.getPara(COST_TIME);
			// The param is in seconds, so "5" gives 5000 ms; only the first value is read. A
			// missing or non-integer value is logged, and the default is kept.
			costtimelimit = Integer.parseInt(params[0]) * 1000;
		}catch(Exception e){
			log.error("耗时参数配置错误，请配置正确的costtime");
		}
	}
	
	public boolean match(MonitorDataRawStruct data) {
		long costtime = data.getFinishTime() - data.getStartTime();
		// The limit is inclusive: a call of exactly 3000 ms matches under the default.
		if(costtime >= costtimelimit){
			return true;
		}
		return false;
	}

	public long getCosttimelimit() {
		return costtimelimit;
	}

	public void setCosttimelimit(long l) {
		costtimelimit = l;
	}

}
