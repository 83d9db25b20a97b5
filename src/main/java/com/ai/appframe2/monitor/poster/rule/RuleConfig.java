package com.ai.appframe2.monitor.poster.rule;

/**
 * A rule as the rule config names it, with its params.
 */
public interface RuleConfig {
	public String getName();

	public RuleParam[] getParams();

	/**
	 * The values of the params of that name, in file order.
	 */
	public String[] getPara(String name);
}
