package com.ai.appframe2.monitor.poster.rule;

/**
 * A rule set of the rule config: its rules must all match.
 */
public interface RuleSetConfig {
	public String getName();

	public boolean isEnable();

	public MonitorRuleConfig.Rule[] getRules();
}
