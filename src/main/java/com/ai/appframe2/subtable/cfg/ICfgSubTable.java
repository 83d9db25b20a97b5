package com.ai.appframe2.subtable.cfg;

/**
 * The sub-table configuration: the split tables and their split columns.
 */
public interface ICfgSubTable {
  public ICfgSubTableValue[] getCfgTableSplitBeans() throws Exception;

  public ICfgSubTableMappingValue[] getCfgTableSplitMappingBeans() throws Exception;
}
