package com.ai.monitor.analyse;

import java.util.Map;

/**
 * Service com.ai.monitor.analyse.IAppframeStatDAO: the APPFRAME_STAT queries behind IAppframeStat,
 * given a where condition with its :name parameters.
 */
public interface IAppframeStatDAO {
  public IAppframeStatSelectByServerIdValue[] qryByServerId(String cond, Map paramMap, String order1, String order2)
      throws Exception;

  public IAppframeStatSelectByServerIdValue[] qryByType(String cond, Map paramMap, String order1, String order2)
      throws Exception;

  public IStatChartByServerIdValue[] getData1(String cond, Map paramMap, String sDate, long T) throws Exception;

  public IStatChartByTypeValue[] getData2(String cond, Map paramMap, String sDate, long T) throws Exception;
}
