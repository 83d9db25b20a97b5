package com.ai.appframe2.monitor.poster.rule;

/**
 * A filter of the rule config: its rule sets, any of which keeps a record, and the ids of the post
 * services that receive what it keeps.
 */
public interface RuleFilterConfig {
	public String getName();

	public RuleSetConfig[] getRulesets();

	public String[] getPostservices();
}
