package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;

/**
 * One condition of a rule set: a monitor record matches it or not.
 */
public interface IMonitorRule {
	public void init(RuleConfig ruleconfig);

	public void destory();

	public boolean match(MonitorDataRawStruct data);

	public String getName();

	public String getRulesetname();

	public void setRulesetname(String rulesetname);
}
