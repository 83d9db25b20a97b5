package com.ai.appframe2.monitor.poster.rule;

/**
 * A name and value given to a rule.
 */
public interface RuleParam {
	public String getName();

	public String getValue();
}
