package com.ai.monitor.analyse;

/**
 * Service com.ai.monitor.analyse.IAppframeStat: the stored statistics (APPFRAME_STAT) summed by
 * server or type, and as chart series per period of T seconds.
 */
public interface IAppframeStat {
  public IAppframeStatSelectByServerIdValue[] qryByServerId(String serverId, String statType,
      String statName, String startDate, String endDate, String order1, String order2) throws Exception;

  public IAppframeStatSelectByServerIdValue[] qryByType(String serverId, String statType,
      String statName, String startDate, String endDate, String order1, String order2) throws Exception;

  public IStatChartByServerIdValue[] getData1(String hashCode, String sDate, String eDate, String type, long T)
      throws Exception;

  public IStatChartByTypeValue[] getData2(String hashCode, String sDate, String eDate, String type, long T)
      throws Exception;
}
