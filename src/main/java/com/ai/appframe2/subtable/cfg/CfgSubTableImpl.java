/*
 * Reads the active sub-table configuration and its column mappings through the two engines.
 */
package com.ai.appframe2.subtable.cfg;

import com.ai.appframe2.subtable.bo.CfgSubTableEngine;
import com.ai.appframe2.subtable.bo.CfgSubTableMappingEngine;

/**
 * 分表配置信息获取
 *
 */
public class CfgSubTableImpl implements ICfgSubTable 
{

	public ICfgSubTableValue[] getCfgTableSplitBeans() throws Exception 
	{
		// Only rows whose STATE is '1' or 'U' are loaded; no bind parameters are passed.
		String condition = "STATE='1' or STATE='U'";
		return CfgSubTableEngine.getBeans(condition, null);
	}

	public ICfgSubTableMappingValue[] getCfgTableSplitMappingBeans()
			throws Exception 
	{
		String condition = "STATE='1' or STATE='U'";
		return CfgSubTableMappingEngine.getBeans(condition, null);
	}

}
