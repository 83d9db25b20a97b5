package com.ai.appframe2.web.datamodel;

import java.util.Map;

/**
 * What an action method gives ActionModelForService: the query condition and its parameters.
 */
public interface ActionModelResult {
	public String getSql();

	public Map getParaList();
}
